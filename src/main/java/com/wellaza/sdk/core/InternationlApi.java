/*
 * One call that sets the language a channel's SDK displays.
 */
package com.wellaza.sdk.core;

import com.wellaza.sdk.core.openApi.DDSdk;

/**
 * 国际化接口，由支持多语言的渠道提供（DDSdk.ddOpenInternationalApi 可能返回 null）。
 */
public interface InternationlApi {
    void setSDKLanguage(DDSdk.Languages languages);
}
