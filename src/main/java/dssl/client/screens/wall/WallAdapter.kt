package dssl.client.screens.wall

import java.io.Serializable

class WallAdapter {

    /** A named group of channels that a wall can show on its own. */
    class Group(val name: String) : Serializable
}
