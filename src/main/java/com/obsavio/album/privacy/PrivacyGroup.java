/*
 * Subclass of AlbumGroup for the private album that adds no members.
 */
package com.obsavio.album.privacy;

import com.obsavio.album.AlbumGroup;

public class PrivacyGroup extends AlbumGroup {
}
