package com.ixtalix.healthycloud.sqlite;

/**
 * 计步数据库帮助类(首页只声明了该类型的字段,暂无方法被调用)
 */
public class StepCountHelper {
}
