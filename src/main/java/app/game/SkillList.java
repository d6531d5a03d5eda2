/*
 * Holds object ids that index Game2's objectStates, plus backupIds and a level. Each filter
 * rebuilds ids from states whose y field is in or out of the group 1 and 7, or outside fixed x
 * ranges. The collect methods copy states into a caller's Vector. All methods catch and ignore
 * exceptions; a filter failing midway leaves ids unchanged, since the new array is assigned only
 * after the scan.
 */
package app.game;

import java.util.Vector;

public final class SkillList {
    public short[] ids;
    public short[] backupIds;
    public int level = 0;

    public final SkillList withLevel(int level) {
        SkillList sl = new SkillList();
        // The new list shares both arrays with this one. The filters replace ids with a fresh
        // array, so they leave the other list's ids alone.
        sl.ids = ids;
        sl.backupIds = backupIds;
        sl.level = level;
        return sl;
    }

    public final void filterByCategory() {
        try {
            Vector tmp = new Vector();
            // Scanning from the end and appending reverses the order: ids 3, 5, 9 all kept become
            // 9, 5, 3. The other filters do the same.
            for (int i = ids.length - 1; i >= 0; i--) {
                int id = ids[i];
                ObjectState it = Game2.getInstance().objectStates[id];
                // States in group 1 or 7 stay only if their first item's hitPoints value is in
                // Unit.knownSprites; all other states stay.
                if (it.y == 1 || it.y == 7) {
                    if (it.items != null && it.items.length > 0 && Unit.knownSprites.contains(it.items[0].hitPoints)) {
                        tmp.add(Short.valueOf(ids[i]));
                    }
                } else {
                    tmp.add(Short.valueOf(ids[i]));
                }
            }
            ids = new short[tmp.size()];
            for (int i = 0; i < tmp.size(); i++) {
                ids[i] = ((Short) tmp.get(i)).shortValue();
            }
        } catch (Exception ex) {
        }
    }

    public final void fillDefault(Unit t) {
        try {
            Vector tmp = new Vector();
            for (int i = ids.length - 1; i >= 0; i--) {
                int type = Game2.getInstance().objectStates[ids[i]].y;
                if (type == 1 || type == 7)
                    tmp.add(Short.valueOf(ids[i]));
            }
            // If no id is in group 1 or 7, ids becomes the single id ObjectCatalog returns for 7
            // and the unit's tileIndex.
            if (tmp.size() == 0)
                ids = new short[]{ObjectCatalog.findId(7, t.tileIndex, false)};
            else {
                ids = new short[tmp.size()];
                for (int i = 0; i < tmp.size(); i++)
                    ids[i] = ((Short) tmp.get(i)).shortValue();
            }
        } catch (Exception ex) {
        }
    }

    public final void collectChain(Vector list, int threshold) {
        try {
            if (backupIds.length > 0) {
                // threshold counts from 1. A threshold of 0, or one past the array end, throws and
                // is ignored, so nothing is added.
                short id = backupIds[threshold - 1];
                ObjectState it = Game2.getInstance().objectStates[id].copy();
                // The copy is added only if no entry already in the list has the same x.
                for (int i = 0; i < list.size(); i++)
                    if (((ObjectState) list.get(i)).x == it.x)
                        return;

                list.add(it);
            }
        } catch (Exception ex) {
        }
    }

    public final void collectItems(Vector list, boolean excludeRange) {
        try {
            for (int i = ids.length - 1; i >= 0; i--) {
                short id = ids[i];
                ObjectState item = Game2.getInstance().objectStates[id].copy();
                // With excludeRange, copies whose x is 325 to 330 or 335 to 337 are skipped. Every
                // kept copy gets flags set to this list's level. An exception midway leaves the
                // copies already added in the list.
                if (excludeRange
                        && ((item.x >= 325 && item.x <= 330) || (item.x >= 335 && item.x <= 337)))
                    continue;
                item.flags = level;
                list.add(item);
            }
        } catch (Exception ex) {
        }
    }

    public final void removeCategory1And7() {
        try {
            Vector tmp = new Vector();
            for (int i = ids.length - 1; i >= 0; i--) {
                int type = Game2.getInstance().objectStates[ids[i]].y;
                if (type != 1 && type != 7)
                    tmp.add(Short.valueOf(ids[i]));
            }
            ids = new short[tmp.size()];
            for (int i = 0; i < tmp.size(); i++)
                ids[i] = ((Short) tmp.get(i)).shortValue();
        } catch (Exception ex) {
        }
    }

    public final void removeRange() {
        try {
            Vector tmp = new Vector();
            for (int i = ids.length - 1; i >= 0; i--) {
                short id = ids[i];
                ObjectState it = Game2.getInstance().objectStates[id];
                if (it.x >= 325 && it.x <= 330)
                    continue;
                if (it.x >= 335 && it.x <= 337)
                    continue;
                // Besides the two x ranges, states whose y is 8 are dropped too.
                if (it.y == 8)
                    continue;
                tmp.add(Short.valueOf(ids[i]));
            }
            ids = new short[tmp.size()];
            for (int i = 0; i < tmp.size(); i++)
                ids[i] = ((Short) tmp.get(i)).shortValue();
        } catch (Exception ex) {
        }
    }

    public final boolean hasCategory() {
        try {
            Vector tmp = new Vector();
            for (int i = ids.length - 1; i >= 0; i--) {
                int type = Game2.getInstance().objectStates[ids[i]].y;
                // Returns true at the first id in group 1 or 7. It returns false for an empty
                // list, or when a lookup throws before a match.
                if (type == 1 || type == 7)
                    return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public final void keepCategory() {
        try {
            Vector tmp = new Vector();
            for (int i = ids.length - 1; i >= 0; i--) {
                int type = Game2.getInstance().objectStates[ids[i]].y;
                if (type == 1 || type == 7)
                    tmp.add(Short.valueOf(ids[i]));
            }
            ids = new short[tmp.size()];
            for (int i = 0; i < tmp.size(); i++)
                ids[i] = ((Short) tmp.get(i)).shortValue();
        } catch (Exception ex) {
        }
    }

    public final void addDefaults() {
        try {
            Vector tmp = new Vector();
            // Only group 1 is kept here, not 7, and the four fixed ids are appended after the kept
            // ones.
            for (int i = ids.length - 1; i >= 0; i--)
                if (Game2.getInstance().objectStates[ids[i]].y == 1)
                    tmp.add(Short.valueOf(ids[i]));

            tmp.add(Short.valueOf((short) 238));
            tmp.add(Short.valueOf((short) 239));
            tmp.add(Short.valueOf((short) 241));
            tmp.add(Short.valueOf((short) 242));
            ids = new short[tmp.size()];
            for (int i = 0; i < tmp.size(); i++)
                ids[i] = ((Short) tmp.get(i)).shortValue();
        } catch (Exception ex) {
        }
    }
}
