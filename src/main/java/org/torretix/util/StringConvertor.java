/*
 * Single-method contract mapping one string to another; StringUtil implements it with lambdas.
 */
package org.torretix.util;

interface StringConvertor {
  public String convert(String str);
}
