/*
 * Pairs a request body with an integer type tag, both fixed at construction; RulesRequest always
 * passes type 2.
 */
package au.com.melmeren.point.net.engine;

import au.com.melmeren.config.data.status.Status;

class RulesRequestHolder {

    private Status request;

    private int type;

    public RulesRequestHolder(Status request, int type) {
        super();
        this.request = request;
        this.type = type;
    }

    public Status getRequest() {
        return request;
    }

    public int getType() {
        return type;
    }
}
