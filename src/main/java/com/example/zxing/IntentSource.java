/*
 * Four constants, where NONE stands for none of the other three sources.
 */
package com.example.zxing;

// 从什么地方来的intent
enum IntentSource {

  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE
}
