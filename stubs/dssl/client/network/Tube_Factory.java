/*
 * Dagger factory of the Tube stand-in (see Tube.java), in generated form.
 */
package dssl.client.network;

import dagger.internal.Factory;

public final class Tube_Factory implements Factory<Tube> {
  @Override
  public Tube get() {
    return newInstance();
  }

  public static Tube_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Tube newInstance() {
    return new Tube();
  }

  private static final class InstanceHolder {
    private static final Tube_Factory INSTANCE = new Tube_Factory();
  }
}
