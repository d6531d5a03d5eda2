/*
 * A labelled, weighted node whose children Vector starts empty and non-null.
 */
package app.game;

import java.util.Vector;

public final class TreeNode {

    public float weight;
    public Vector children;
    public String label;

    public TreeNode() {
        this.children = new Vector();
    }
}
