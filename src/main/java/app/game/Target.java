package app.game;

// A labelled entry with a text style, owned by an InputState.
final class Target {
    public int weight;
    public TextRenderer style;
    public String label;
    public int cost;
    final InputState owner;

    public Target(InputState owner, String label, TextRenderer style, int weight) {
        this.owner  = owner;
        this.style  = style;
        this.label  = label;
        this.weight = weight;
        // Starts at the largest int so that any computed cost compares lower.
        this.cost   = Integer.MAX_VALUE;
    }

}
