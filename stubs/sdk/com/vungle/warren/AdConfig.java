// Stand-in for Vungle's AdConfig.
package com.vungle.warren;

public class AdConfig {
}
