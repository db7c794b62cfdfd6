/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.tencent.QQVideo.datacenter;

public class QQUserInfoProvider {
}
