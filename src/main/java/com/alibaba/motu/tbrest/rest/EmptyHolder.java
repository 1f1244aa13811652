/*
 * Declares an empty package-private class with no members.
 */
package com.alibaba.motu.tbrest.rest;

class EmptyHolder {

}
