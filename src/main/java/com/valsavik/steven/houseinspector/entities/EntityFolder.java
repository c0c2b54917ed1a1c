/*
 * Holds a folder's name, path, cover image and image list. Two folders are equal when their paths
 * match ignoring case, and hashCode lowercases the path so that hash-based sets and maps agree
 * with equals.
 */
package com.valsavik.steven.houseinspector.entities;

import java.util.List;
import java.util.Locale;

/**
 * 目录Bean类
 */
public class EntityFolder {
    public String name;
    public String path;
    public EntityImage cover;
    public List<EntityImage> images;

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        try
        {
            EntityFolder other = (EntityFolder) o;
            return this.path.equalsIgnoreCase(other.path);
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }
        // Reached only when o is not an EntityFolder, so identity comparison decides.
        return super.equals(o);
    }

    // 与 equals 一致：路径不分大小写
    @Override
    public int hashCode()
    {
        return path == null ? 0 : path.toLowerCase(Locale.ROOT).hashCode();
    }
}
