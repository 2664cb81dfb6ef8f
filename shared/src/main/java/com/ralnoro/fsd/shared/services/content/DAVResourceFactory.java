package com.ralnoro.fsd.shared.services.content;

import com.ralnoro.services.webdav.Version;

/**
 * A factory for creating instances of {@link DAVResource}.
 *
 */
public interface DAVResourceFactory {
    /**
     * Constructs an instance for a new {@link DAVResource} at the specified {@link DAVResourcePath path}.
     * @param davResourcePath The {@link DAVResourcePath path} of the new resource.
     * @param userId The id of the user creating the resource.
     * @param mimeType The content type of the resource.
     */
    public DAVResource createDAVResource(DAVResourcePath davResourcePath, String userId, String mimeType);

    /**
     * Constructs an instance for a specific {@link Version version} of a {@link DAVResource}.
     *
     * @param davResourcePath The {@link DAVResourcePath path} of the current version resource.
     * @param userId The id of the user.
     * @param mimeType The content type of the resource.
     * @param version The version of the resource.
     * @param historicalDavResourcePath The {@link DAVResourcePath path} of the historical resource.
     */
    public DAVResource createHistoricalDAVResource(DAVResourcePath davResourcePath,
                                              String userId,
                                              String mimeType,
                                              Version version,
                                              DAVResourcePath historicalDavResourcePath);
}
