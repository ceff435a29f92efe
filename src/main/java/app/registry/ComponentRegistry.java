/*
 * Holds a UserAgentProvider delegate and a components map that starts empty; the constructor
 * ignores its Context argument.
 */
package app.registry;

import android.content.Context;

import useragent.UserAgentProvider;

import java.util.HashMap;

public final class ComponentRegistry {

  public final UserAgentProvider delegate;
  public final HashMap components = new HashMap();

  public ComponentRegistry(Context context, UserAgentProvider delegate) {
    this.delegate = delegate;
  }
}
