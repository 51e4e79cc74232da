package com.renralia.joshige.makai.en.util;

import com.renralia.joshige.makai.en.R;

/**
 * 動画の種類. typeId is the web "movie_type" code, resourceId the res/raw file.
 */
public enum MovieType {

    UNKNOWN(0, 0),
    OPENING_MOVIE(1, R.raw.opening_movie);

    private final int typeId;
    private final int resourceId;

    MovieType(int typeId, int resourceId) {
        this.typeId = typeId;
        this.resourceId = resourceId;
    }

    public int typeId() {
        return typeId;
    }

    public int resourceId() {
        return resourceId;
    }

    /**
     * @return true when typeId names a playable movie
     */
    public static boolean checkMovieType(int typeId) {
        return getMovieResourceId(typeId) != 0;
    }

    /**
     * @return the movie's resource id, 0 when typeId is unknown
     */
    public static int getMovieResourceId(int typeId) {
        for (MovieType type : values()) {
            if (type.typeId == typeId) {
                return type.resourceId;
            }
        }
        return 0;
    }
}
