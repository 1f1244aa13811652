package com.calbetra.agileplugin.dynamic.transit;

/**
 * The transit service of the first proxy process.
 */
public class AgileTransitService0 extends AgileTransitService {
}
