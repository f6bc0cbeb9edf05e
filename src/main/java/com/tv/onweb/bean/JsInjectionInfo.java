package com.tv.onweb.bean;

/**
 * A Java object given to the page's script under the name it is known by there.
 */
public class JsInjectionInfo {
    public String name;
    public Object mTargetObject;

    public JsInjectionInfo(String name, Object target) {
        this.name = name;
        this.mTargetObject = target;
    }
}
