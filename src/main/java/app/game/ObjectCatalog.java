package app.game;

public class ObjectCatalog
{
	/**
	 * The index in Game2.objectStates of the first entry of the category (ObjectState.y) that
	 * belongs to the class (ObjectState.flags), or of the category alone when anyClass is set; 0
	 * when there is none.
	 */
	public static short findId(int category, int classId, boolean anyClass)
	{
		ObjectState[] states = Game2.getInstance().objectStates;
		for (int i = 0; i < states.length; ++i) {
			if (states[i] != null && states[i].y == category && (anyClass || states[i].flags == classId)) {
				return (short) i;
			}
		}
		return 0;
	}
}
