package com.nortator.foundation;

/**
 * 常量
 */
public class ConstantBase {

    /**
     * 动画时间
     */
    public static final int ANIMATION_DURATION = 300;

    /**
     * 提示
     */
    public static final int TIMES_TIPS = 1;

    /**
     * 作者信息
     */
    public static final int TIMES_AUTHOR = 2;

}
