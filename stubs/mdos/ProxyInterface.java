// Stand-in for mdos.ProxyInterface (outside code that can't be had here): the marker type of the
// objects the ad page's script reaches; nothing calls a member of it.
package mdos;

public interface ProxyInterface {
}
