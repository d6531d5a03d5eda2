package app.game;

/**
 * One game server of the server list: its id, address, group and name, and the flags the list
 * file gives it.
 */
public class ServerEntry {
	public short id;
	public String host;
	public short port;
	public String group = "";
	public String name = "";
	/** The fourth number of the list line. */
	public short flag;
	public String note;
	/** The last preferred server of the list is chosen when nothing was saved. */
	public boolean preferred;
	/** Tag the server list sorts the entry under. */
	public String region = "";
	/** Whether the server answered, as the list shows it. */
	public String status = "";

	public String name() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public ServerEntry copy() {
		ServerEntry e = new ServerEntry();
		e.id = id;
		e.host = host;
		e.port = port;
		e.group = group;
		e.name = name;
		e.flag = flag;
		e.note = note;
		e.preferred = preferred;
		e.region = region;
		e.status = status;
		return e;
	}
}
