// Stand-in for the Flutter embedding (the host; no registry serves it): the textures Flutter draws,
// each a real SurfaceTexture with an id.
package io.flutter.view;

import android.graphics.SurfaceTexture;

public class TextureRegistry {
    private long nextId = 0;

    public synchronized SurfaceTextureEntry createSurfaceTexture() {
        long id = nextId++;
        SurfaceTexture texture = new SurfaceTexture((int) id);
        texture.detachFromGLContext();
        return new SurfaceTextureEntry(id, texture);
    }

    /**
     * Unlike Flutter's entry, this has no release method.
     */
    public static final class SurfaceTextureEntry {
        private final long id;
        private final SurfaceTexture surfaceTexture;

        SurfaceTextureEntry(long id, SurfaceTexture surfaceTexture) {
            this.id = id;
            this.surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture surfaceTexture() {
            return surfaceTexture;
        }

        public long id() {
            return id;
        }
    }
}
