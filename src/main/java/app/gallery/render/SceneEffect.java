package app.gallery.render;

/**
 * Something the scene animates on every frame.
 */
public interface SceneEffect {
    void apply(float dt);
}
