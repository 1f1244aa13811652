/*
 * Declares an empty package-private class with no members.
 */
package com.taobao.monitor.adapter.cache;

class PlaceholderStub {

}
