/*
 * Lists three outcomes, with None declared first so its ordinal is zero.
 */
package com.quarero.installer.reports;

public enum Status {
  None, Success, Fail
}
