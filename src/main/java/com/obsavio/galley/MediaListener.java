/*
 * Single callback interface for reacting to a click on media.
 */
package com.obsavio.galley;

public interface MediaListener {
    void onClick();
}
