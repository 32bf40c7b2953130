package com.wellaza.sdk.core.proguardkeep;

/**
 * 混淆保护标记接口：实现它的类与枚举保持原名。
 */
public interface Proguard {
}
