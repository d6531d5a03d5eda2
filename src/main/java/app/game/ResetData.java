package app.game;

final class ResetData {

  String label;
  String key;
  String text;
  String tag;
  short slotId;
  final LoginScreen2 owner;
  int sortKey;
  int rowIndex;
  int colIndex;

  private ResetData(LoginScreen2 owner) {
    this.owner = owner;
    // sortKey, rowIndex and colIndex stay -1 until assigned.
    sortKey = -1;
    rowIndex = -1;
    colIndex = -1;
  }

  /**
   * task is not stored; only owner is kept.
   */
  ResetData(LoginScreen2 owner, ConnectTask task) {
    this(owner);
  }
}
