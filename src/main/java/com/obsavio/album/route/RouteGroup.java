/*
 * An album group whose equality and hash both come from time and index, so groups with the same
 * pair match in hash-based collections.
 */
package com.obsavio.album.route;

import com.obsavio.album.AlbumGroup;

public class RouteGroup extends AlbumGroup {
    public int count=0;
    @Override
    public boolean equals(Object obj) {
     if (obj != null&&obj instanceof RouteGroup) {
         RouteGroup routeGroup= (RouteGroup) obj;
            return routeGroup.time.equals(time) && routeGroup.index==(index);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new String(time+index).hashCode();
    }
}
