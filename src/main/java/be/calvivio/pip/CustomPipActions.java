/*
 * Lists the play and pause actions; each constant's action name equals its constant name.
 */
package be.calvivio.pip;

public enum CustomPipActions {
    play("play"),
    pause("pause");

    private final String actionName;

    CustomPipActions(String name) {
        actionName = name;
    }

    public String getActionName() {
        return this.actionName;
    }
}
