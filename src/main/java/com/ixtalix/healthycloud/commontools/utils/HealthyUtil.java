package com.ixtalix.healthycloud.commontools.utils;

/**
 * 健康数据工具(首页持有一个实例,暂无方法被调用)
 */
public class HealthyUtil {
}
