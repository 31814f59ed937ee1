/*
 * Adapts RecursiveHashCode for HashCodes by routing its hashOf hook back into HashCodes.hash.
 */
package au.com.melmeren.util;

import au.com.melmeren.beans.RecursiveHashCode;

final class ObjectHashCode extends RecursiveHashCode {

    ObjectHashCode(final Object pObject) {
        super(pObject);
    }

    @Override
    protected int hashOf(final Object pObject) {
        return HashCodes.hash(pObject);
    }
}
