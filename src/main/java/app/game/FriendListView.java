package app.game;

public class FriendListView {
}
