// Stand-in for Play services' Api.
package com.google.android.gms.common.api;

/**
 * Takes no name, client builder or key, unlike the Play services Api.
 */
public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {

        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
        }
    }
}
