/*
 * Inherits every KakaoServerConfig value unchanged, since it declares no members.
 */
package com.norratro.appstore;

public class FallbackServerConfig extends KakaoServerConfig {
}
