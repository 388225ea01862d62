/*
 * Renders a fixed grotto scene as an animated background: serialized meshes with their own
 * materials, additive light shafts, one firefly particle system and three leaf particle systems.
 * initScene builds two Catmull-Rom camera paths, the meshes, the materials and the emitters.
 * onDrawFrame then advances a shared clock, applies any pending preferences and eases the camera
 * along both paths toward a scroll target. That target comes from home-screen offsets, or from
 * horizontal swipes in preview or when offsets are not arriving. Preferences are read only when
 * bPreferenceUpdateRequired is set, the scene is initialized, preferences exist and bPaid is true,
 * and the light color is pushed to every material and leaf system from one method.
 */
package com.Cyvovo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import java.io.ObjectInputStream;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.SerializedObject3D;
import rajawali.animation.CatmullRomPath3D;
import rajawali.materials.TextureInfo;
import rajawali.materials.TextureManager;
import rajawali.math.Number3D;
import rajawali.renderer.RajawaliRenderer;

public class GrottoRenderer extends RajawaliRenderer {
	
	//tuning constants
	private final static float cameraScrollRate = 0.1f;
	/**
	 * Firefly tuning values applied to the firefly system each time initFireflyParticleEmitters
	 * runs.
	 */
	private final static float fireFly_VelocityMul = 0.25f;
	private final static float fireFly_LifeSpan = 10.0f;
	private final static float fireFly_ParticleSize = 500.0f;
	
	private final static float leaves_VelocityMul = 2.0f;
	private final static float leaves_VelocityRandMul = 0.125f;
	
	// Majick numbers!!!
	private static final Number3D cameraLookatPos1 = new Number3D(21.480f,	0.149f,	-2.838f);
	/**
	 * The look-at points and the camera points below both come in sets of seven and are sampled
	 * with the same parameter, so the Nth look-at point pairs with the Nth camera point as the
	 * scroll moves.
	 */
	private static final Number3D cameraLookatPos2 = new Number3D(22.523f,	1.782f,	-4.456f);
	private static final Number3D cameraLookatPos3 = new Number3D(24.845f,	4.814f,	-8.004f);
	private static final Number3D cameraLookatPos4 = new Number3D(27.238f,	6.447f,	-11.528f);
	private static final Number3D cameraLookatPos5 = new Number3D(29.798f,	4.774f,	-14.996f);
	private static final Number3D cameraLookatPos6 = new Number3D(32.429f,	1.667f,	-18.439f);
	private static final Number3D cameraLookatPos7 = new Number3D(33.638f,	-0.007f, -20.000f);
	private static final Number3D cameraPos1 =       new Number3D(29.323f,	7.266f,	40.896f);
	private static final Number3D cameraPos2 =       new Number3D(28.028f,	5.939f,	42.750f);
	private static final Number3D cameraPos3 =       new Number3D(25.558f,	4.613f,	44.997f);
	private static final Number3D cameraPos4 =       new Number3D(22.282f,	4.690f,	45.282f);
	private static final Number3D cameraPos5 =       new Number3D(20.176f,	5.366f,	44.099f);
	private static final Number3D cameraPos6 =       new Number3D(18.963f,	6.095f,	42.630f);
	private static final Number3D cameraPos7 =       new Number3D(18.398f,	6.519f,	41.749f);
	
	/**
	 * These four-entry tables, and the two count tables below, are indexed by a preference string
	 * parsed to an int from 0 to 3; each matching pref_ field starts at entry 1.
	 */
	private static final float[] handiCamAmount = {0.015f,0.03f,0.06f,0.09f};
	private static final float[] handiCamSpeed = {1.0f,2.5f,5.0f,10.0f};
	
	private static final Number3D fireFly_EmitterPos = new Number3D(29.958f, 1.707f,15.592f);
	private static final Number3D fireFly_EmitterSize = new Number3D(6.5005f, 2.130f, 10.3825f);
	private static final int[] fireFly_Count = new int[]{64, 256, 512, 1024};
	
	private static final Number3D leaves_EmitterPos = new Number3D(19.207f, 12.935f,22.108f);
	private static final Number3D leaves_EmitterSize = new Number3D(3.6925f, 1.7605f, 5.7380f);
	/**
	 * One velocity direction shared by all three leaf systems, passed along with
	 * leaves_VelocityMul and leaves_VelocityRandMul.
	 */
	private static final Number3D LeavesVelocity = new Number3D(-0.125f,-0.75f,0.0f);
	private static final int[] leaves_Count = new int[]{1,3,7,14};
	
	/**
	 * Built in initScene and sampled every frame with cameraScrollOffsetCurrent, a value in 0..1.
	 */
	private CatmullRomPath3D cameraPath;
	private CatmullRomPath3D cameraLookatPath;
		
	// Scene Objects
	private BaseObject3D objLand;
	private BaseObject3D objRocks;
	private BaseObject3D objBridge;
	private BaseObject3D objTree;
	private BaseObject3D objBacking;
	private BaseObject3D objWater;
	private BaseObject3D objMapleBranch;
	private BaseObject3D objNearFoliage;
	private BaseObject3D objLightShafts;
	
	private ParticleSystem_Firefly fireFlyParticleSystem;
	private ParticleSystem_Leaves leavesParticleSystem1;
	private ParticleSystem_Leaves leavesParticleSystem2;
	private ParticleSystem_Leaves leavesParticleSystem3;
	
	/**
	 * Starts at construction time, so a long wait before the first frame gives a delta over one
	 * second, which onDrawFrame drops.
	 */
	private long lastFrameTime = System.currentTimeMillis();
	
	// Materials
	private MaterialUnlitBasic landMat;
	private MaterialUnlitBasic rocksMat;
	private MaterialUnlitBasic bridgeMat;
	private MaterialUnlitBasic treeMat;
	private MaterialUnlitBasic backingMat;
	private MaterialWater waterMat;
	private MaterialLeaves mapleBranchMat;
	private MaterialUnlitMasked nearFoliageMat;
	
	private MaterialLightShafts lightShaftsMat;
	
	/**
	 * The Real fields hold the path samples for the current frame. cameraPosOffset holds the
	 * handicam jitter, and each of its components feeds the next one's formula, so it carries
	 * state from frame to frame.
	 */
	private Number3D cameraPosReal = new Number3D(0f,0f,0f);
	private Number3D cameraLookatPosReal = new Number3D(0f,0f,0f);
	private Number3D cameraPosOffset = new Number3D(0f,0f,0f);
	
	/**
	 * Scroll position along both paths, 0 to 1. Input sets the target, and onDrawFrame eases the
	 * current value toward it; both start at 0.5, the middle of the paths.
	 */
	private float cameraScrollOffsetTarget = 0.5f;
	private float cameraScrollOffsetCurrent = 0.5f;
	
	/**
	 * Until setLicense passes true, EvaluatePreferences does nothing and every pref_ field keeps
	 * its default.
	 */
	private boolean bPaid = false;
	private boolean bIsPreviewMode = false;
	/**
	 * Set once real home-screen offsets arrive. While it is set, swipes are ignored outside
	 * preview mode; startRendering clears it.
	 */
	private boolean bOffsetChangeWorking = false;
	
	private float appTime = 0.0f;
	
	/**
	 * Set by initScene, setSharedPreferences and startRendering, and cleared only after a full
	 * pass of EvaluatePreferences.
	 */
	private boolean bPreferenceUpdateRequired = false;
	
	private boolean pref_FireflyEnabled = true;
	private int pref_FireflyNumber = fireFly_Count[1];
	private boolean pref_FireflyRandomBaseColor = false;
	/**
	 * The raw ARGB ints are kept to detect changes. The float channels are each byte divided by
	 * 255; for example the red byte 0x6D is 109, and 109/255 gives 0.427.
	 */
	private int pref_FireflyColorRAW = 0xFF6DFF50;
	private float pref_FireflyColorR = 0.42745098f;
	private float pref_FireflyColorG = 1.0f;
	private float pref_FireflyColorB = 0.3137255f;
	
	private boolean pref_LeavesEnabled = true;
	private int pref_LeavesNumber = leaves_Count[1];
	
	private boolean pref_LightRandomBaseColor = false;
	private int pref_LightColorRAW = 0xFF92847B;
	private float pref_LightColorR = 0.57254905f;
	private float pref_LightColorG = 0.5176471f;
	private float pref_LightColorB = 0.48235294f;
	
	private boolean pref_HandicamEnabled = true;
	private float pref_HandicamAmount = handiCamAmount[1];
	private float pref_HandicamSpeed = handiCamSpeed[1];
	
	
	/***** constructor *****/
	public GrottoRenderer(Context context) {
		// Fixed to 30 frames per second, with fog, post-processing and coverage antialiasing all
		// off.
		super(context);
		setFrameRate(30);
		setFogEnabled(false);
		mPostProcessingRenderer.setEnabled(false);
		setUsesCoverageAa(false);
	}
	
	/**
	 * Gates preference handling; see EvaluatePreferences.
	 */
	public void setLicense(boolean bPaidIN){
		bPaid = bPaidIN;
	}
	
	@Override
	protected void initScene() {
		// Can run again when the GL context is reloaded, so the setup below rebuilds the paths,
		// materials and meshes each time.
		Log.d("HIT","InitScene()");
		///////////////////////////////////////////////////////////////
		// Setup the camera
		///////////////////////////////////////////////////////////////
		cameraPath = new CatmullRomPath3D();
		cameraPath.addPoint(cameraPos1);
		cameraPath.addPoint(cameraPos2);
		cameraPath.addPoint(cameraPos3);
		cameraPath.addPoint(cameraPos4);
		cameraPath.addPoint(cameraPos5);
		cameraPath.addPoint(cameraPos6);
		cameraPath.addPoint(cameraPos7);
		
		cameraLookatPath = new CatmullRomPath3D();
		cameraLookatPath.addPoint(cameraLookatPos1);
		cameraLookatPath.addPoint(cameraLookatPos2);
		cameraLookatPath.addPoint(cameraLookatPos3);
		cameraLookatPath.addPoint(cameraLookatPos4);
		cameraLookatPath.addPoint(cameraLookatPos5);
		cameraLookatPath.addPoint(cameraLookatPos6);
		cameraLookatPath.addPoint(cameraLookatPos7);
		
		// Places the camera at the current scroll value, 0.5 at first, so the first frame already
		// matches what the easing in onDrawFrame starts from.
		cameraPosReal = cameraPath.calculatePoint(cameraScrollOffsetCurrent);
		cameraLookatPosReal = cameraLookatPath.calculatePoint(cameraScrollOffsetCurrent);
		
		mCamera.setPosition(cameraPosReal);
		mCamera.setLookAt(cameraLookatPosReal);
		mCamera.setFieldOfView(36.0f);
		mCamera.setFarPlane(500f);
		
		
		///////////////////////////////////////////////////////////////
		// Setup our objects
		///////////////////////////////////////////////////////////////
		landMat = new MaterialUnlitBasic();
		// Each mesh gets a new material with one diffuse texture, and its mesh is read back from a
		// serialized raw resource.
		landMat.addTexture(GetTextureInfoDiffuse(R.drawable.tex_land));
		objLand = LoadSerializedMesh(R.raw.ser_land);
		objLand.setMaterial(landMat);
		
		rocksMat = new MaterialUnlitBasic();
		rocksMat.addTexture(GetTextureInfoDiffuse(R.drawable.tex_rocks));
		objRocks = LoadSerializedMesh(R.raw.ser_rocks);
		objRocks.setMaterial(rocksMat);
		
		bridgeMat = new MaterialUnlitBasic();
		bridgeMat.addTexture(GetTextureInfoDiffuse(R.drawable.tex_bridge));
		objBridge = LoadSerializedMesh(R.raw.ser_bridge);
		objBridge.setMaterial(bridgeMat);
		
		treeMat = new MaterialUnlitBasic();
		treeMat.addTexture(GetTextureInfoDiffuse(R.drawable.tex_tree));
		objTree = LoadSerializedMesh(R.raw.ser_tree);
		objTree.setMaterial(treeMat);
		
		backingMat = new MaterialUnlitBasic();
		backingMat.addTexture(GetTextureInfoDiffuse(R.drawable.tex_backing));
		objBacking = LoadSerializedMesh(R.raw.ser_backing);
		objBacking.setMaterial(backingMat);
		
		waterMat = new MaterialWater();
        // The water material takes two textures: a perturbation bitmap registered with the LOOKUP
        // type, added before the diffuse water texture.
        final Bitmap waterPerturbBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tex_waterpeturb);
        final TextureInfo waterPerturbTexture = mTextureManager.addTexture(waterPerturbBitmap,TextureManager.TextureType.LOOKUP);
        waterPerturbTexture.setTextureType(TextureManager.TextureType.LOOKUP);
		waterMat.addTexture(waterPerturbTexture);
		waterMat.addTexture(GetTextureInfoDiffuse(R.drawable.tex_water));
		objWater = LoadSerializedMesh(R.raw.ser_water);
		objWater.setMaterial(waterMat);
		
		mapleBranchMat = new MaterialLeaves();
		mapleBranchMat.addTexture(GetTextureInfoDiffuse(R.drawable.tex_maplebranch));
		objMapleBranch = LoadSerializedMesh(R.raw.ser_maplebranch);
		objMapleBranch.setMaterial(mapleBranchMat);
		
		nearFoliageMat = new MaterialUnlitMasked();
		nearFoliageMat.addTexture(GetTextureInfoDiffuse(R.drawable.tex_foliageatlas));
		objNearFoliage = LoadSerializedMesh(R.raw.ser_nearfoliage);
		objNearFoliage.setMaterial(nearFoliageMat);

		lightShaftsMat = new MaterialLightShafts();
		lightShaftsMat.addTexture(GetTextureInfoDiffuse(R.drawable.tex_lightshafts));
		objLightShafts = LoadSerializedMesh(R.raw.ser_lightshafts);
		objLightShafts.setMaterial(lightShaftsMat);
		// With depth writes off and blending set to source alpha plus destination (GL_ONE), the
		// shafts add light over what lies behind them and never hide objects drawn after them.
		objLightShafts.setDepthMaskEnabled(false);
		objLightShafts.setBlendingEnabled(true);
		objLightShafts.setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				
		///////////////////////////////////////////////////////////////
		// Setup particle emitters
		///////////////////////////////////////////////////////////////
		initFireflyParticleEmitters();
		initLeavesParticleEmitters();
		updateSceneMatLighting();
		
		// add Scene elements that are iterated during render
		initRenderList();

		// initScene will be called when the OGL details are loaded/reloaded
		// Lets ensure preferences are pulled out again
		bPreferenceUpdateRequired = true;
	}
	
	/**
	 * Creates the firefly system on its first call and applies every setting each time: emitter
	 * size and position, the count and color choices from the pref_ fields, lifespan, point size
	 * and additive blending with depth writes off. EvaluatePreferences calls it again when the
	 * count or random-color setting reports a change.
	 */
	private void initFireflyParticleEmitters(){
		//---- Initialize particle emitters ----
		// The system and its texture are created only on the first call. Later calls from
		// EvaluatePreferences reapply settings to the existing object.
		if(fireFlyParticleSystem == null){
			fireFlyParticleSystem = new ParticleSystem_Firefly();
			// Particle texture
			final Bitmap particleFireflyBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.particle_point);
			final TextureInfo particleFireflyTexture = mTextureManager.addTexture(particleFireflyBitmap);
			fireFlyParticleSystem.setParticleTexture(particleFireflyTexture);
		}
		
		fireFlyParticleSystem.setEmissionSize(fireFly_EmitterSize);
		fireFlyParticleSystem.setNumParticles(pref_FireflyNumber);
		fireFlyParticleSystem.setVelocityMul(fireFly_VelocityMul);
		fireFlyParticleSystem.setLifeSpan(fireFly_LifeSpan);
		fireFlyParticleSystem.setRandomizeBaseColor(pref_FireflyRandomBaseColor);
		fireFlyParticleSystem.setColorTint(pref_FireflyColorR, pref_FireflyColorG, pref_FireflyColorB);
		fireFlyParticleSystem.setPointSize(fireFly_ParticleSize);
		fireFlyParticleSystem.setBlendingEnabled(true);
		fireFlyParticleSystem.setDepthMaskEnabled(false);
		fireFlyParticleSystem.setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        fireFlyParticleSystem.setPosition(fireFly_EmitterPos);
	}
	
	/**
	 * The three leaf systems share emitter volume, count, velocity, point size, position and light
	 * color. They differ only in their textures and lifespans (12.0, 11.3 and 10.4).
	 * EvaluatePreferences reruns this when the leaf count changes.
	 */
	private void initLeavesParticleEmitters(){
		//---- Initialize particle emitters ----
		// Each leaf system is created and given its own texture once. The rest of the method
		// reapplies the shared settings every time.
		if(leavesParticleSystem1 == null){
			leavesParticleSystem1 = new ParticleSystem_Leaves();
			// Particle texture
			final Bitmap particleLeavesBitmap1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.particle_leaf1);
			final TextureInfo particleLeavesTexture1 = mTextureManager.addTexture(particleLeavesBitmap1);
			leavesParticleSystem1.setParticleTexture(particleLeavesTexture1);
		}
		if(leavesParticleSystem2 == null){
			leavesParticleSystem2 = new ParticleSystem_Leaves();
			// Particle texture
			final Bitmap particleLeavesBitmap2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.particle_leaf2);
			final TextureInfo particleLeavesTexture2 = mTextureManager.addTexture(particleLeavesBitmap2);
			leavesParticleSystem2.setParticleTexture(particleLeavesTexture2);
		}
		if(leavesParticleSystem3 == null){
			leavesParticleSystem3 = new ParticleSystem_Leaves();
			// Particle texture
			final Bitmap particleLeavesBitmap3 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.particle_leaf3);
			final TextureInfo particleLeavesTexture3 = mTextureManager.addTexture(particleLeavesBitmap3);
			leavesParticleSystem3.setParticleTexture(particleLeavesTexture3);
		}
		
		
		//==== particle system 1 ====
		leavesParticleSystem1.setEmissionSize(leaves_EmitterSize);
		leavesParticleSystem1.setNumParticles(pref_LeavesNumber);
		leavesParticleSystem1.setVelocityVector(LeavesVelocity);
		leavesParticleSystem1.setVelocityRandMul(leaves_VelocityRandMul);
		leavesParticleSystem1.setVelocityMul(leaves_VelocityMul);
		leavesParticleSystem1.setLifeSpan(12.0f);
        leavesParticleSystem1.setPointSize(3000.0f);
        leavesParticleSystem1.setTransparent(true);
        leavesParticleSystem1.setPosition(leaves_EmitterPos);
        leavesParticleSystem1.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);

		
        //==== particle system 2 ====
		leavesParticleSystem2.setEmissionSize(leaves_EmitterSize);
		leavesParticleSystem2.setNumParticles(pref_LeavesNumber);
		leavesParticleSystem2.setVelocityVector(LeavesVelocity);
		leavesParticleSystem2.setVelocityRandMul(leaves_VelocityRandMul);
		leavesParticleSystem2.setVelocityMul(leaves_VelocityMul);
		leavesParticleSystem2.setLifeSpan(11.3f);
        leavesParticleSystem2.setPointSize(3000.0f);
        leavesParticleSystem2.setTransparent(true);
        leavesParticleSystem2.setPosition(leaves_EmitterPos);
        leavesParticleSystem2.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
		
        //==== particle system 3 ====
		leavesParticleSystem3.setEmissionSize(leaves_EmitterSize);
		leavesParticleSystem3.setNumParticles(pref_LeavesNumber);
		leavesParticleSystem3.setVelocityVector(LeavesVelocity);
		leavesParticleSystem3.setVelocityRandMul(leaves_VelocityRandMul);
		leavesParticleSystem3.setVelocityMul(leaves_VelocityMul);
		leavesParticleSystem3.setLifeSpan(10.4f);
        leavesParticleSystem3.setPointSize(3000.0f);
        leavesParticleSystem3.setTransparent(true);
        leavesParticleSystem3.setPosition(leaves_EmitterPos);
        leavesParticleSystem3.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
	}
		
	/**
	 * Pushes one light color to every scene material and all three leaf systems. If random light
	 * color is on, it first replaces the pref_LightColor floats with a new random color, so each
	 * call with that setting on gives a different color.
	 */
	private void updateSceneMatLighting(){
		//==== Light Pref ====
		if(pref_LightRandomBaseColor){
			// generate random number
			Random randomFactory = new Random();
			Number3D genColBase = new Number3D(randomFactory.nextFloat(), randomFactory.nextFloat(), randomFactory.nextFloat());
			// The small bias on x keeps the vector from being zero, so normalize always has a
			// length to divide by.
			genColBase.x += 0.001f;
			genColBase.normalize();
			
			// The magnitude lies in [0.25, 1.0). Each normalized component is at most 1, so each
			// channel ends up no larger than the magnitude; for example (0.6, 0.8, 0) times 0.5
			// gives (0.3, 0.4, 0).
			float magnitude = randomFactory.nextFloat()*0.75f + 0.25f;
			pref_LightColorR = genColBase.x * magnitude;
			pref_LightColorG = genColBase.y * magnitude;
			pref_LightColorB = genColBase.z * magnitude;
		}
		// The fireflies are not set here; they use their own tint from pref_FireflyColor.
		landMat.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
		rocksMat.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
		bridgeMat.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
		treeMat.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
		backingMat.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
		waterMat.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
		mapleBranchMat.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
		nearFoliageMat.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
		lightShaftsMat.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
		leavesParticleSystem1.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
		leavesParticleSystem2.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
		leavesParticleSystem3.setMatLightColor(pref_LightColorR, pref_LightColorG, pref_LightColorB);
	}
	
	/**
	 * Children are added in a fixed order: the opaque scenery meshes first, then the blended
	 * fireflies, light shafts and leaf systems.
	 */
	private void initRenderList(){
		addChild(objMapleBranch);
		addChild(objNearFoliage);
		addChild(objTree);
		addChild(objRocks);
		addChild(objLand);
		addChild(objBridge);
		addChild(objWater);
		addChild(objBacking);
		addChild(fireFlyParticleSystem);
		addChild(objLightShafts);
		addChild(leavesParticleSystem1);
		addChild(leavesParticleSystem2);
		addChild(leavesParticleSystem3);
	}
	
	/**
	 * Decodes the drawable and registers it with the texture manager as an ordinary texture.
	 */
	private TextureInfo GetTextureInfoDiffuse(int resourceID){
		return GetTextureInfoDiffuse(resourceID, false);
	}
	
	private TextureInfo GetTextureInfoDiffuse(int resourceID, boolean bIsETC1){
		final Bitmap bitmapResource = BitmapFactory.decodeResource(mContext.getResources(), resourceID);
		return mTextureManager.addTexture(bitmapResource);
	}
	
	/**
	 * Reads one SerializedObject3D from the raw resource through Java serialization and wraps it
	 * in a BaseObject3D. On any exception it prints the stack trace and returns null.
	 */
	private BaseObject3D LoadSerializedMesh(int resourceID) {
		BaseObject3D returnObj = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(mContext.getResources().openRawResource(resourceID));
			returnObj = new BaseObject3D(((SerializedObject3D) ois.readObject()));
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}


	// Called when home screen is scrolled
	@Override
    public void onOffsetsChanged(float xOffset, float yOffset,
            float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		// Skipped until the viewport width is known, because that width is the divisor below.
		if(mViewportWidth != 0){
			//if we are getting a real CHANGE in the offset and we are not already so is working, enter the working state
			if((bOffsetChangeWorking == false) && (Math.abs(xOffset) < 0.00001f) == false && (Math.abs(yOffset - 0.5f) < 0.00001f) == false){
				bOffsetChangeWorking = true;
			}
			
			if((bOffsetChangeWorking == true)){
				// Converts the pixel scroll into a path parameter. For example, xPixelOffset -540
				// with width 1080 gives 0.5. Because of the absolute value, a positive offset such
				// as 270 gives -0.25, which becomes 0.25.
				float offsetAmount = -((float)xPixelOffset) / mViewportWidth;
				cameraScrollOffsetTarget = saturateAbsolute(offsetAmount);
			}

		}
    }
	
	//the position of slide action
	
		 private  int cachePosX ;

		 /**
		  * True from a press until that press triggers one step; cachePosX is the x where the
		  * press began or where the last step happened.
		  */
		 private boolean bcheckpos;
		
		/**
		 * Swipes drive the scroll target only in preview mode or while no home-screen offsets have
		 * arrived.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			
			if(bOffsetChangeWorking == true && bIsPreviewMode == false){
				return;
			}
			
			switch (event.getAction()){

			case MotionEvent.ACTION_DOWN:				
				bcheckpos=true;
				cachePosX = (int) event.getX();
				break;
				
			case MotionEvent.ACTION_UP:				
				bcheckpos=false;
				break;
			
			 case MotionEvent.ACTION_MOVE:
				 
				 if(bcheckpos){
					 // A positive value means the finger moved left. For example, a press at x=500
					 // moved to 470 gives 30, which passes the 25-pixel threshold.
					 int dist = cachePosX - (int)event.getX();
					 
					 
					 if( dist >25  ){						 
							 // Each step moves the target by one sixth of the path; saturate
							 // clamps it, so 0.9 becomes 1.0 rather than 1.067.
							 cameraScrollOffsetTarget = saturate(cameraScrollOffsetTarget + 1.0f/6.0f);
							 cachePosX = (int) event.getX();
							 // Clearing the flag allows one step per press; the next step needs a
							 // new ACTION_DOWN.
							 bcheckpos=false;
						 
					     }
					 else if ( dist <-25 ) {
						 cameraScrollOffsetTarget = saturate(cameraScrollOffsetTarget - 1.0f/6.0f);
						 cachePosX = (int) event.getX();
						 bcheckpos=false;
					 }
				 
				 }
				 				 			
				 break;
				 
			}
			}
	
	
	/**
	 * Takes the absolute value before clamping to [0, 1], so -0.3 becomes 0.3 and 1.4 becomes 1.0.
	 */
	public float saturateAbsolute(float floatIN){
		return Math.min(1.0f, Math.max(0.0f, Math.abs(floatIN)));
	}
	
	/**
	 * Clamps without taking the absolute value, so -0.3 becomes 0.
	 */
	public float saturate(float floatIN){
		return Math.min(1.0f, Math.max(0.0f, floatIN));
	}
	

	@Override
	public void onDrawFrame(GL10 glUnused) {
		// The base class renders first, so the time and camera values set below take effect in the
		// next frame's render.
		super.onDrawFrame(glUnused);
		long frameStartTime = System.currentTimeMillis();
		long timeDelta = frameStartTime - lastFrameTime;
		// Gaps over one second, such as the first frame or a resume after a pause, count as zero,
		// so the animations do not jump ahead.
		if(timeDelta > 1000l){
			timeDelta = 0l;
		}
		lastFrameTime = frameStartTime;	
		
		// appTime is in seconds; a 33 ms frame adds 0.033.
		appTime += timeDelta * 0.001f;
		
		// Runs before the time updates, so an emitter rebuilt here still gets this frame's time.
		EvaluatePreferences();
		
		mapleBranchMat.setTime(appTime);
		fireFlyParticleSystem.setTime(appTime);
		leavesParticleSystem1.setTime(appTime);
		leavesParticleSystem2.setTime(appTime);
		leavesParticleSystem3.setTime(appTime);
		lightShaftsMat.setPan(appTime);
		
		waterMat.updateParameters(appTime);
		
		// update Camera
        cameraScrollOffsetCurrent = saturateAbsolute(cameraScrollOffsetCurrent + cameraScrollRate*(cameraScrollOffsetTarget - cameraScrollOffsetCurrent));
        cameraPosReal = cameraPath.calculatePoint(cameraScrollOffsetCurrent);
		cameraLookatPosReal = cameraLookatPath.calculatePoint(cameraScrollOffsetCurrent);
		
        if(pref_HandicamEnabled){
    		// Each axis is a sine of time with its own frequency factor and phase, plus the
    		// previous axis value divided by the amount. Each offset stays within plus or minus
    		// pref_HandicamAmount, so 0.03 keeps the jitter within 0.03 units. pref_HandicamSpeed
    		// scales all three frequencies.
    		cameraPosOffset.x = (float)Math.sin(cameraPosOffset.z/pref_HandicamAmount + appTime * 0.31*pref_HandicamSpeed + 0.0) * pref_HandicamAmount;
    		cameraPosOffset.y = (float)Math.sin(cameraPosOffset.x/pref_HandicamAmount + appTime * 0.28*pref_HandicamSpeed + 0.32) * pref_HandicamAmount;
    		cameraPosOffset.z = (float)Math.sin(cameraPosOffset.y/pref_HandicamAmount + appTime * 0.33*pref_HandicamSpeed + 0.64) * pref_HandicamAmount;
    		mCamera.setPosition(cameraPosReal.x + cameraPosOffset.x, cameraPosReal.y + cameraPosOffset.y, cameraPosReal.z + cameraPosOffset.z);
        }else{
        	mCamera.setPosition(cameraPosReal.x, cameraPosReal.y, cameraPosReal.z);
        }
        
        // The look-at point gets no jitter; only the position shakes.
        mCamera.setLookAt(cameraLookatPosReal);
	}
	
	/**
	 * Once set, this is never cleared here, so swipes keep working for the rest of this renderer's
	 * life.
	 */
	public void setIsPreview(){
		bIsPreviewMode = true;
	}
	
	@Override
	public void setSharedPreferences(SharedPreferences prefs) {
		super.setSharedPreferences(prefs);
		// A new preferences object means every value must be read again on the next frame.
		bPreferenceUpdateRequired = true;
	}
	
	@Override
	public void startRendering(){
		super.startRendering();
		Log.d("HIT","---------------------------------------------------------");
		// Preview mode is detected from the engine each time rendering starts.
		if(mEngine != null && mEngine.isPreview()){
			setIsPreview();
		}
		// Offset mode is cleared so swipes work until fresh offsets arrive, and preferences are
		// forced to be read again.
		bOffsetChangeWorking = false;
		bPreferenceUpdateRequired = true;
	}
	
	//this is where we grab and propagate our preferences

	public void EvaluatePreferences(){
		// If any condition fails, the flag stays set and the check repeats each frame. Without a
		// license the defaults stay in effect.
		if(	bPreferenceUpdateRequired &&
			getSceneInitialized() &&
			(preferences != null) &&
			bPaid){
			
			Log.d("HIT","EvaluatePreferences");
			
			boolean bUpdateFirefly = false;
			boolean bUpdateLeaves = false;
			
			PrefFireflyEnabled(	preferences.getBoolean("FireflyEnabled", true));
			// List preferences are stored as index strings; the default "1" selects
			// fireFly_Count[1], which is 256 fireflies.
			bUpdateFirefly |= PrefFireflyNumber(		Integer.parseInt(preferences.getString("FireflyNumber", "1")));
			bUpdateFirefly |= PrefFireflyRandomBaseColor(	preferences.getBoolean("FireflyRandomBaseColor", false));
			PrefFireflyColor(			preferences.getInt("FireflyColor", 0xFF6DFF50));
			
			PrefLeavesEnabled(			preferences.getBoolean("LeavesEnabled", true));
			bUpdateLeaves |= PrefLeavesNumber(Integer.parseInt(preferences.getString("LeavesNumber", "1")));
			
			PrefLightRandomBaseColor(	preferences.getBoolean("LightRandomBaseColor", false));
			PrefLightColor(				preferences.getInt("LightColor", 0xFF92847B));
			
			PrefHandicamEnabled(		preferences.getBoolean("HandicamEnabled", true));
			PrefHandicamAmount(Integer.parseInt(preferences.getString("HandicamAmount", "1")));
			PrefHandicamSpeed(Integer.parseInt(preferences.getString("HandicamSpeed", "1")));
			
			// handle "big" preferences that require re-initializing
			if(bUpdateFirefly){
				initFireflyParticleEmitters();
			}
			
			if(bUpdateLeaves){
				initLeavesParticleEmitters();
			}
			
			// Cleared only here, after a full pass; a later change to the preferences must set it
			// again.
			bPreferenceUpdateRequired = false;
		}
	}
	
	/**
	 * Toggles visibility directly, with no rebuild of the emitter.
	 */
	private void PrefFireflyEnabled(boolean prefIn){
		if(pref_FireflyEnabled != prefIn){
			Log.d("HIT","pref_FireflyEnabled: " + (prefIn?"true":"false"));
			pref_FireflyEnabled = prefIn;
			if(fireFlyParticleSystem != null){
				fireFlyParticleSystem.setVisible(pref_FireflyEnabled);
			}
		}
	}
	
	/**
	 * Compares against the table value rather than the index, and returns true only when the
	 * firefly count actually changes.
	 */
	private boolean PrefFireflyNumber(int prefIn){
		boolean bUpdate = false;
		if(pref_FireflyNumber != fireFly_Count[prefIn]){
			pref_FireflyNumber = fireFly_Count[prefIn];
			Log.d("HIT","pref_FireflyNumber: " + Integer.toString(pref_FireflyNumber) + " fireflies, id:" + Integer.toString(prefIn));
			bUpdate = true;
		}
		return bUpdate;
	}
	
	private boolean PrefFireflyRandomBaseColor(boolean prefIn){
		// Starts from the current random state, so it returns true on every evaluation while
		// random base color is on, and the firefly emitter is rebuilt each time.
		boolean bUpdate = pref_FireflyRandomBaseColor;
		if(pref_FireflyRandomBaseColor != prefIn){
			Log.d("HIT","pref_FireflyRandomBaseColor: " + (prefIn?"true":"false"));
			pref_FireflyRandomBaseColor = prefIn;
			bUpdate = true;
		}
		return bUpdate;
	}
		
	/**
	 * Applies the tint directly to the existing system; for example 0xFF6DFF50 gives 0.427, 1.0
	 * and 0.314.
	 */
	private void PrefFireflyColor(int prefIn){
		if(pref_FireflyColorRAW != prefIn){
		
			pref_FireflyColorR = Color.red(prefIn)/255.0f;
			pref_FireflyColorG = Color.green(prefIn)/255.0f;
			pref_FireflyColorB = Color.blue(prefIn)/255.0f;
			pref_FireflyColorRAW = prefIn;
			if(fireFlyParticleSystem != null){
				fireFlyParticleSystem.setColorTint(pref_FireflyColorR, pref_FireflyColorG, pref_FireflyColorB);
			}
			Log.d("HIT","pref_FireflyColor: " + Integer.toString(prefIn) + " = " + Float.toString(pref_FireflyColorR) + " | " + Float.toString(pref_FireflyColorG) + " | " + Float.toString(pref_FireflyColorB));
		}
	}
	
	
	private void PrefLeavesEnabled(boolean prefIn){
		if(pref_LeavesEnabled != prefIn){
			Log.d("HIT","pref_LeavesEnabled: " + (prefIn?"true":"false"));
			pref_LeavesEnabled = prefIn;
			//these don't exist throughout the lifecycle of the renderer, so we need to keep checking to see if they exists
			if(leavesParticleSystem1 != null){
				leavesParticleSystem1.setVisible(pref_LeavesEnabled);
			}
	
			if(leavesParticleSystem2 != null){
				leavesParticleSystem2.setVisible(pref_LeavesEnabled);
			}
	
			if(leavesParticleSystem3 != null){
				leavesParticleSystem3.setVisible(pref_LeavesEnabled);
			}
		}
	}
	
	/**
	 * Returns true only when the leaf count really changes, which triggers
	 * initLeavesParticleEmitters.
	 */
	private boolean PrefLeavesNumber(int prefIn){
		boolean bUpdate = false;
		if(pref_LeavesNumber != leaves_Count[prefIn]){
			pref_LeavesNumber = leaves_Count[prefIn];
			Log.d("HIT","pref_LeavesNumber: " + Integer.toString(leaves_Count[prefIn]) + " leaves, id: " + Integer.toString(prefIn));
			bUpdate = true;
		}
		return bUpdate;
	}
	
	/**
	 * Runs before PrefLightColor. Turning random color off restores the chosen color from the raw
	 * int. Turning it on, or leaving it on, calls updateSceneMatLighting, which picks a new random
	 * color on every evaluation.
	 */
	private void PrefLightRandomBaseColor(boolean prefIn){
		if(pref_LightRandomBaseColor != prefIn){
		
			Log.d("HIT","pref_LightRandomBaseColor: " + (prefIn?"true":"false"));
			pref_LightRandomBaseColor = prefIn;
			// Restores the chosen color, which was overwritten by the random one.
			if(!prefIn){//the random color replaced the chosen one, so go back to it
				pref_LightColorR = Color.red(pref_LightColorRAW)/255.0f;
				pref_LightColorG = Color.green(pref_LightColorRAW)/255.0f;
				pref_LightColorB = Color.blue(pref_LightColorRAW)/255.0f;
			}
			updateSceneMatLighting();
		}else{
			if(pref_LightRandomBaseColor == true){//if we are randomizing the light color, create a new one even though the setting hasn't changed
				updateSceneMatLighting();
			}
		}
		
	}
	
	/**
	 * The raw value is stored even while random color is on, so it can be restored later. In that
	 * case updateSceneMatLighting replaces the new color with a random one straight away.
	 */
	private void PrefLightColor(int prefIn){
		if(pref_LightColorRAW != prefIn){
			pref_LightColorR = Color.red(prefIn)/255.0f;
			pref_LightColorG = Color.green(prefIn)/255.0f;
			pref_LightColorB = Color.blue(prefIn)/255.0f;
			pref_LightColorRAW = prefIn;
			updateSceneMatLighting();
			Log.d("HIT","pref_LightColorRAW: " + Integer.toString(prefIn) + " = " + Float.toString(pref_LightColorR) + " | " + Float.toString(pref_LightColorG) + " | " + Float.toString(pref_LightColorB));
		}
	}

	/**
	 * Read each frame by onDrawFrame, so a change takes effect on the next frame with no rebuild.
	 */
	private void PrefHandicamEnabled(boolean prefIn){
		if(pref_HandicamEnabled != prefIn){
			Log.d("HIT","pref_HandicamEnabled: " + (prefIn?"true":"false"));
			pref_HandicamEnabled = prefIn;
		}
	}
	
	/**
	 * Amount and speed map their index through the tables and are also read each frame; amount is
	 * used as a divisor in the jitter formula, and all its table entries are non-zero.
	 */
	private void PrefHandicamAmount(int prefIn){
		if(pref_HandicamAmount != handiCamAmount[prefIn]){
			Log.d("HIT","pref_HandicamAmount: " + Float.toString(handiCamAmount[prefIn]) + " id: " + Integer.toString(prefIn));
			pref_HandicamAmount = handiCamAmount[prefIn];
		}
	}
	
	private void PrefHandicamSpeed(int prefIn){
		if(pref_HandicamSpeed != handiCamSpeed[prefIn]){
			Log.d("HIT","pref_HandicamSpeed: " + Float.toString(handiCamSpeed[prefIn]) + " id: " + Integer.toString(prefIn));
			pref_HandicamSpeed = handiCamSpeed[prefIn];
		}
	}
}
