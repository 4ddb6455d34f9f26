/*
 * Single-method yes/no test on a string, implemented by StringUtil's validator lambdas.
 */
package org.torretix.util;

interface StringValidator {
  public boolean validate(String str) ;
}
