/*
 * Plays a movie and later reports the played type and path back. The constructor parses
 * movie_type, path and visible_controller, then registers the instance on WebviewActivity. run
 * plays a bundled resource when movie_type is recognised, otherwise the path with a spinner. With
 * neither, run reports an error and clears the registration. onCompletedPlayMovie attaches the
 * type and path to the DTO as a one-element JSON array and then completes.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.WebviewActivity;
import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.makai.en.movie.PlayMovieManager;
import com.renralia.joshige.makai.en.util.MovieType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoviePlayService extends BaseService {

    private int movieType = 0;
    private String path = "";
    private boolean visibleController = true;

    public MoviePlayService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);

        setMovieSettings(dto);

        // Registration happens at construction, before run is ever called.
        WebviewActivity.getInstance().setMoviePlayServiceInstance(this);
    }

    @Override
    public void run() {
        PlayMovieManager playMovieManager = new PlayMovieManager(App.getActivity().getApplicationContext(), false);
        // A recognised movie_type wins over path when both are given.
        if (MovieType.checkMovieType(movieType)) {
            playMovieManager.playMovie(MovieType.getMovieResourceId(movieType), visibleController);
        } else if (!StringUtils.isEmpty(path)) {
            playMovieManager.playMoviewWithSpinner(path, visibleController);
        } else {
            super.onError(WebApiStatus.PARAM_ERROR);
            // Cleared on the error path, since no movie was started for this instance.
            WebviewActivity.getInstance().setMoviePlayServiceInstance(null);
        }
    }

    private void setMovieSettings(WebDTO dto) {
        try {
            // One exception resets all three fields, including ones already read. For example, a
            // valid movie_type 3 with a non-integer visible_controller ends with movie_type
            // UNKNOWN.
            this.movieType = dto.getParams().has("movie_type") ? dto.getParams().getInt("movie_type") : MovieType.UNKNOWN.typeId();
            this.path = dto.getParams().has("path") ? dto.getParams().getString("path") : "";
            // An absent key or 1 shows the controller; any other integer hides it.
            this.visibleController = (!dto.getParams().has("visible_controller") || dto.getParams().getInt("visible_controller") == 1) ? true : false;
        } catch(Exception ex) {
            this.movieType = MovieType.UNKNOWN.typeId();
            this.path = "";
            this.visibleController = true;
        }
    }

    public void onCompletedPlayMovie() {

        // Double-brace initialisation builds an anonymous HashMap subclass that reads the
        // service's current movieType and path.
        super.addParams(paramToJsonArray(new HashMap<String, Object>() { {
            this.put("movie_type", movieType);
            this.put("path", path);
        }}));

        super.onCompleted();
    }

    /**
     * All entries go into one JSONObject inside an array. For example, type 3 with an empty path
     * gives [{"movie_type":3,"path":""}]; the key order follows HashMap iteration.
     */
    private JSONArray paramToJsonArray(HashMap<String, Object> params) {
        try {
            JSONArray jsonParamsList = new JSONArray();
            JSONObject jsonParams = new JSONObject();

            Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                jsonParams.put(entry.getKey(), entry.getValue());
            }

            jsonParamsList.put(jsonParams);

            return jsonParamsList;
        } catch(Exception e) {
            e.printStackTrace();
            // On any failure an empty array is returned, so the completion still carries a value.
            return new JSONArray();
        }
    }
}
