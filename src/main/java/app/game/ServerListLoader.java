/*
 * Loads and parses the server list, using a built-in list when the file is missing or empty, then
 * stores the parsed groups, a default server and a special server on the Game instance and selects
 * one. Text is split into groups on "id=": each group's first line is its label, and each later
 * line is one server, written as an optional group and name, then "=", then colon-separated id,
 * host, port, flag, and an optional note and preferred flag. The finally block runs even when
 * parsing throws: it selects the server saved under arr_server when host and port match, else the
 * default server.
 */
package app.game;

import java.util.Vector;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Application.ApplicationType;

public final class ServerListLoader implements Runnable
{
   final Analytics owner;

   public ServerListLoader(Analytics owner)
   {
      this.owner = owner;
   }

   public final void run()
   {
      try
      {
         // Set by every server line that passes the hidden-group check, so the last such line in a
         // group decides whether the group is kept; an id of 101 there drops the group.
         int keepGroup = 1;
         Vector groups = new Vector();
         String listText = null;
         String loaded = Game.isMobileBuild && !Analytics.isActive()
               ? Storage.loadText((Gdx.app.getType() == ApplicationType.iOS)
                     ? Game.getInstance().resourcePath + "serverlist.txt"
                     : Game.getInstance().resourcePath + "serverlist.txt", 6)
               : Storage.loadText(Game.getInstance().resourcePath + "serverlist.txt", 6);
         // A null or empty result from the file falls back to the built-in list.
         if (loaded != null)
         {
            if (loaded.length() > 0)
            {
               listText = loaded;
            }
            else
            {
               listText = Analytics.defaultServerList;
            }
         }
         else
         {
            listText = Analytics.defaultServerList;
         }
         // Cleared so that only a preferred flag from this parse, or the fallback below, sets it.
         Game.getInstance().defaultServer = null;
         // Spaces on either side of "=" are removed first, so "id = 3" and "id=3" split alike; any
         // text before the first "id=" also forms an entry and is skipped only when blank.
         String[] entries = listText
               .replaceAll(" =", "=").replaceAll("= ", "=").split("id=");
         for (int i = 0; i < entries.length; i++)
         {
            if (entries[i].trim().length() > 0)
            {
               // Lines must end in CR LF; with bare LF the entry stays one line and yields a group
               // with only a label.
               String[] lines = entries[i].trim().split("\r\n");
               ItemGroup serverGroup = new ItemGroup();
               serverGroup.label = lines[0];
               Vector servers = new Vector();
               for (int j = 1; j < lines.length; j++)
               {
                  if (lines[j].trim().length() > 0)
                  {
                     // A line like "EU:Alpha=3:h1:7000:0:n:true" gives group EU, name Alpha, id 3,
                     // host h1, port 7000, flag 0, note n and preferred true.
                     String[] parts = lines[j].split("=");
                     String[] nameParts = parts[0].split(":");
                     String[] addressParts = parts[1].split(":");
                     // Written for every server line, so after parsing they hold the last line's
                     // host and port, hidden ones included.
                     Game.getInstance().serverHost = addressParts[1];
                     Game.getInstance().serverPort = Integer.parseInt(addressParts[2]);
                     ServerEntry server = new ServerEntry();
                     if (nameParts.length > 1)
                     {
                        server.group = nameParts[0];
                        server.name = nameParts[1];
                     }
                     else
                     {
                        server.name = parts[0];
                     }
                     // Servers whose upper-cased group equals the hidden group name are left out
                     // entirely.
                     if (!server.group.toUpperCase()
                           .equals(Strings.hiddenGroup))
                     {
                        server.id = Short.parseShort(addressParts[0]);
                        server.host = addressParts[1];
                        server.port = Short.parseShort(addressParts[2]);
                        server.flag = Short.parseShort(addressParts[3]);
                        if (addressParts.length > 4)
                        {
                           server.note = addressParts[4];
                        }
                        if (addressParts.length > 5)
                        {
                           server.preferred = Boolean
                                 .parseBoolean(addressParts[5]);
                        }
                        // Id 101 is kept as the special server instead of being listed.
                        if (server.id != 101)
                        {
                           servers.add(server);
                           keepGroup = 1;
                        }
                        else
                        {
                           Game.getInstance().specialServer = server;
                           keepGroup = 0;
                        }
                     }
                  }
               }
               if (keepGroup != 0)
               {
                  serverGroup.items = new ServerEntry[servers.size()];
                  for (int k = 0; k < servers.size(); k++)
                  {
                     serverGroup.items[k] = (ServerEntry) servers.get(k);
                     // When several servers are preferred, the last one wins.
                     if (serverGroup.items[k].preferred)
                     {
                        Game.getInstance().defaultServer = serverGroup.items[k];
                     }
                  }
                  groups.add(serverGroup);
               }
            }
         }
         Game.getInstance().serverGroups = new ItemGroup[groups.size()];
         for (int i = 0; i < groups.size(); i++)
         {
            Game.getInstance().serverGroups[i] = (ItemGroup) groups.get(i);
         }
         if (Game.getInstance().defaultServer == null)
         {
            // With no preferred server, the last server of the last group becomes the default.
            ItemGroup lastGroup = (Game.getInstance().serverGroups[Game.getInstance().serverGroups.length - 1]);
            Game.getInstance().defaultServer = lastGroup.items[lastGroup.items.length - 1];
         }
      }
      catch (Exception ex)
      {
      }
      finally
      {
         // prefer the server saved in the settings, else the default one
         try
         {
            // The saved value is host and port joined by a colon; the host is compared without
            // regard to case.
            String[] savedAddress = Storage.getValue("arr_server").split(":");
            for (int i = 0; i < Game.getInstance().serverGroups.length; i++)
            {
               for (int j = 0; j < (Game.getInstance().serverGroups[i].items.length);
                     j++)
               {
                  ServerEntry serverInfo = Game.getInstance().serverGroups[i].items[j];
                  if (serverInfo.host.toLowerCase()
                        .equals(savedAddress[0].toLowerCase())
                        && (serverInfo.port == Integer
                              .parseInt(savedAddress[1])))
                  {
                     Game.getInstance().selectServer(serverInfo);
                     return;
                  }
               }
            }
         }
         catch (Exception ex)
         {
         }
         // Reached when nothing is saved, nothing matches or the lookup throws.
         Game.getInstance().selectServer(Game.getInstance().defaultServer);
      }
   }
}
