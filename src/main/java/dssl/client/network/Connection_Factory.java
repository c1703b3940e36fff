/*
 * Dagger factory for Connection. create returns one shared factory held in a lazily loaded holder
 * class, and each get builds a new Connection, since Connection carries no scope.
 */
package dssl.client.network;

import dagger.internal.Factory;

/**
 * Dagger's generated factory for Connection's @Inject constructor (written by hand: no annotation
 * processor runs in this build).
 */
@SuppressWarnings("unchecked")
public final class Connection_Factory implements Factory<Connection> {
  @Override
  public Connection get() {
    return newInstance();
  }

  public static Connection_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Connection newInstance() {
    return new Connection();
  }

  private static final class InstanceHolder {
    private static final Connection_Factory INSTANCE = new Connection_Factory();
  }
}
