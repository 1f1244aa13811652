/*
 * Empty package-private class with no members and no behavior.
 */
package com.taobao.monitor.impl.data.calculator;

class Holder {}
