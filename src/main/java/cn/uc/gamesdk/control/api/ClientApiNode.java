package cn.uc.gamesdk.control.api;

/**
 * 资源项目要求的一项客户端api（RexProj.clientApiNodeMap的值）
 */
public class ClientApiNode {
}
