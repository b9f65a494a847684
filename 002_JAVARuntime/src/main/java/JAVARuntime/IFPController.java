/*
 * Input state that a controller exposes: two axes plus run and jump requests.
 */
package JAVARuntime;

public interface IFPController {

    Vector2 getSlideAxis ();
    Vector2 getWalkDir ();

    boolean wantRun ();
    boolean wantJump ();

}
