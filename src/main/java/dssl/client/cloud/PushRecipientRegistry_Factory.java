/*
 * Factory for a class with no dependencies: get() builds a new PushRecipientRegistry on each call.
 * create() always returns one shared factory, made once when the JVM first loads InstanceHolder.
 */
package dssl.client.cloud;

import dagger.internal.Factory;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class PushRecipientRegistry_Factory implements Factory<PushRecipientRegistry> {
  @Override
  public PushRecipientRegistry get() {
    return newInstance();
  }

  public static PushRecipientRegistry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PushRecipientRegistry newInstance() {
    return new PushRecipientRegistry();
  }

  private static final class InstanceHolder {
    private static final PushRecipientRegistry_Factory INSTANCE = new PushRecipientRegistry_Factory();
  }
}
