/*
 * Holds account, password, character and server details for its LoginScreen2 owner; the
 * package-private constructor ignores its ConnectTask argument and only delegates.
 */
package app.game;

final class ResetData {

  String account;
  String password;
  String characterName;
  String serverHost;
  short serverPort;
  final LoginScreen2 owner;
  int regionId;
  int x;
  int y;

  private ResetData(LoginScreen2 owner) {
    this.owner = owner;
    // regionId, x and y stay -1 until assigned.
    regionId = -1;
    x = -1;
    y = -1;
  }

  ResetData(LoginScreen2 owner, ConnectTask task) {
    this(owner);
  }
}
