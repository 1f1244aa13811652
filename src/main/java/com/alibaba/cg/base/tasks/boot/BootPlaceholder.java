/*
 * An empty package-private class with no members.
 */
package com.alibaba.cg.base.tasks.boot;

class BootPlaceholder {
}
