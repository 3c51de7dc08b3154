package com.ixtalix.healthycloud.commontools;

/**
 * 不可滑动返回的页面基类
 */
public abstract class BaseActivityNoSwipe extends BaseActivity {
}
