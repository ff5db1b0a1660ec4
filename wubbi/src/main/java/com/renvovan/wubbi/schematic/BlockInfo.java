/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.renvovan.wubbi.schematic;

public class BlockInfo {

}
