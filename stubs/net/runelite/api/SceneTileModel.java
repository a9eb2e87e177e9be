// Stand-in for the RuneLite client's class of this name.
package net.runelite.api;

public interface SceneTileModel
{
	int getModelUnderlay();

	int getModelOverlay();

	int getShape();

	int getRotation();

	int[] getFaceX();

	int[] getFaceY();

	int[] getFaceZ();

	int[] getVertexX();

	int[] getVertexY();

	int[] getVertexZ();

	int[] getTriangleColorA();

	int[] getTriangleColorB();

	int[] getTriangleColorC();

	int[] getTriangleTextureId();
}
