package ch.e250.android.travelmapmaker.data;

/**
 * A map that groups markers. The id is the row id, 0 until the map is stored.
 */
public class MyMap 
{
	private long id;
	private String name;
	private String description;
	private String uuid;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
