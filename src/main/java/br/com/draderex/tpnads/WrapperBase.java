/*
 * addFunctions takes the caller's list, so several groups can collect their functions into one
 * shared list.
 */
package br.com.draderex.tpnads;

import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * One group of a network's Lua functions: adds them to the library and drops its Lua callbacks.
 */
public interface WrapperBase {
  void addFunctions(ArrayList<NamedJavaFunction> functions);

  void discardReferences();
}
