// Stand-in for the host framework's class Message: holds only the members this code base calls.
package nxm.sys.lib;

/** A message between commands: name, info number, data and an optional destination. */
public class Message {
  public String name;
  public int info;
  public Object data;
  /** Where the message goes ("MAIN" or a command id); may be null. */
  public String to;

  public Message(String name, int info, Object data) { this(name, info, data, null); }

  public Message(String name, int info, Object data, String to) {
    this.name = (name == null) ? "" : name.toUpperCase();
    this.info = info;
    this.data = data;
    this.to = to;
  }

  public String getName() { return name; }
  public int getInfo() { return info; }
  public Object getData() { return data; }

  @Override
  public String toString() { return "Message{NAME=" + name + ",INFO=" + info + ",DATA=" + data + (to == null ? "" : ",TO=" + to) + "}"; }
}
