package com.obrilio.nagrand.navigate;

/**
 * 动态导航结束后反馈的回调监听
 */
public interface OnDynamicNavigateListener {
    /**
     * 动态导航结束的回调方法，最终提供的虽不是完整的结果，需要进一步处理；返回一个或者多个结果
     * @param wrapper 结果包裹器
     */
    void onNavigate(DynamicNavigateWrapper wrapper);
}
