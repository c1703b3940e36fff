/*
 * Mutable event: both fields are public and stay null until set.
 */
package dssl.client.events;

import dssl.client.restful.Health;

/**
 * A server's title and health, as shown in a list of servers.
 */
public class RegistratorItemEvent {
    public String title;
    public Health health;
}
