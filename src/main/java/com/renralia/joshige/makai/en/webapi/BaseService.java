/*
 * Base for each web API service. It holds the request's WebDTO and the delegate; subclasses
 * implement run and finish by calling onCompleted or onError. Both paths hand the DTO to the
 * delegate's onCompleted, and onError sets the status first, so the delegate tells a failure apart
 * only by that status.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;

public abstract class BaseService {

    private WebDTO dto;
    private ServiceControlDelegate serviceControlDelegate;

    public BaseService(WebDTO dto,
                       ServiceControlDelegate serviceControlDelegate) {
        this.dto = dto;
        this.serviceControlDelegate = serviceControlDelegate;
    }

    public abstract void run();

    /**
     * Result data is added to the same DTO that onCompleted later passes to the delegate, so it
     * must be added before completion.
     */
    protected void addParams(Object params) {
        this.dto.addParams(params);
    }

    protected void onCompleted() {
        this.serviceControlDelegate.onCompleted(this.dto);
    }

    protected void onError(WebApiStatus status) {
        this.dto.setStatus(status);
        this.serviceControlDelegate.onCompleted(this.dto);
    }

}
