/*
 * Keeps an in-memory list of the devices under one host (gateway) and turns changes to that list
 * into command packets sent through a bound BLE or MQTT service. Callers first bind the services
 * with bindService or bindMQTTService. The connection callbacks fill mBLEService and mMQTTService
 * and then fire a ReadyListener. After that, connect or connectMQTT chooses the transport through
 * mConfigByBle, and write, isSending, disConnect and getCommunicationStatus all follow that
 * choice. Most edits to the device list clear mCanConfig, and addDevice also rebuilds the preset
 * TS/TG scenes held on the gateway. The command builders wrap bytes from Protocol into Command
 * objects: they either send one command at once or, as in getSceneCommandList, build an ordered
 * list where each appending helper uses the list's current size as the new command's id.
 */
package com.garronex;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.core.utils.LogUtil;
import com.garronex.core.Protocol;
import com.garronex.enumeration.BLEStatus;
import com.garronex.enumeration.CmdType;
import com.garronex.enumeration.DeviceType;
import com.garronex.enumeration.SendCode;
import com.garronex.interf.ConnectListener;
import com.garronex.interf.ReadyListener;
import com.garronex.model.Command;
import com.garronex.model.Device;
import com.garronex.model.HWVoice;
import com.garronex.model.Infrared;
import com.garronex.model.JDKConfig;
import com.garronex.model.JWK;
import com.garronex.model.Scene;
import com.garronex.model.SceneConfig;
import com.garronex.model.SceneControl;
import com.garronex.model.Voice;
import com.garronex.service.BLEService;
import com.garronex.service.MQTTService;
import com.garronex.utils.ByteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance, but the constructor is public, so an instance built directly keeps
 * its own device list and its own service bindings.
 */
public class XZApi {
	/**
	 * The shared instance handed out by getInstance; getWKSceneCommand also reads AC codes through
	 * this field.
	 */
	private static XZApi mXZApi;
	private Context mContext;
	/**
	 * Set only by the BLE ServiceConnection callbacks, and null until binding completes; every BLE
	 * path returns false or a default value while it is null.
	 */
	private BLEService mBLEService;
	/**
	 * Set by mqttConnection; write, isSending and disConnect use it only while mConfigByBle is
	 * false.
	 */
	private MQTTService mMQTTService;
	/*判断连接的类型： 1：YW网关 2：其他网关
	 * */
	private int mBleType=2;
	/*判断是否可以重新配置*/
	private boolean mCanConfig=false;
	/**
	 * 通过BLE配置还是MQTT配置
	 */
	private boolean mConfigByBle=true;
	/**
	 * 记录主机下所有的设备
	 */
	private List<Device> mDeviceList=new ArrayList<>();
	public XZApi(Context context) {
		this.mContext=context;
	}
	
	/**
	 * Not synchronized; the first instance created keeps its Context, and any Context passed on
	 * later calls is ignored.
	 */
	public static XZApi getInstance(Context context){
		if(mXZApi==null){
			mXZApi=new XZApi(context);
		}
		return mXZApi;
	}
	
	public boolean canConfig(){
		return mCanConfig;
	}


	/**
	 * Looks up a device by MAC, ignoring case; a null mac argument throws, and a stored device
	 * with a null MAC never matches.
	 */
	public Device getDeviceByMac(String mac){
		for(Device device:mDeviceList){
			String _mac=device.getDeviceMac();
			if(mac.equalsIgnoreCase(_mac)){
				return device;
			}
		}
		return null;
	}
	
	public List<Device>getDeviceList(){
		// The new list lets callers add or remove entries without affecting mDeviceList, but the
		// Device objects inside are the same instances, so changing one still changes stored
		// state.
		return new ArrayList<>(mDeviceList);
	}
	
	/**
	 * 设置是否可以重新配置
	 * @param canConfig
	 */
	public void setCanConfig(boolean canConfig){
		this.mCanConfig=canConfig;
	}
	
	/**
	 * 修改设备名称
	 * @param device
	 */
	public void modifyDeviceName(Device device){
		// Renames every stored device with this MAC. Inside that same device it also renames the
		// bound infrared device, the trigger, bound and member devices of its scenes, and its
		// 24-key entries when they carry the MAC. References held by other stored devices are not
		// visited.
		String _mac=device.getDeviceMac();
		for(int i=0;i<mDeviceList.size();i++){
			Device _device=mDeviceList.get(i);
			String mac=_device.getDeviceMac();
			if(mac!=null&&_mac.equalsIgnoreCase(mac)){
				mCanConfig=false;
				_device.setDeviceName(device.getDeviceName());
				Device wkBindhwDevice=_device.getWkBindhwDevice();
				if(wkBindhwDevice!=null&&_mac.equalsIgnoreCase(wkBindhwDevice.getDeviceMac())){
					wkBindhwDevice.setDeviceName(device.getDeviceName());
				}
				List<Scene>sceneList=_device.getPort();
				if(sceneList!=null){
					for(Scene scene:sceneList){
						Device trigger=scene.getTriggerDevice();
						if(trigger!=null
								&&_mac.equalsIgnoreCase(trigger.getDeviceMac())){
							trigger.setDeviceName(device.getDeviceName());
						}
						Device bindDevice=scene.getBindDevice();
						if(bindDevice!=null
								&&_mac.equalsIgnoreCase(bindDevice.getDeviceMac())){
							bindDevice.setDeviceName(device.getDeviceName());
						}
						List<Device>_deviceList=scene.getScenes();
						if(_deviceList==null){
							continue;
						}
						for(Device d:_deviceList){
							if(_mac.equalsIgnoreCase(d.getDeviceMac())){
								d.setDeviceName(device.getDeviceName());
							}
						}
					}
				}
				//24键开关的名称
				List<JWK>jwkList=_device.getjWKList();
				if(jwkList!=null){
					for(JWK jwk:jwkList){
						Device d=jwk.getDevice();
						// Each JWK is expected to hold a device; unlike the scene loop above, this
						// loop does not check for null.
						if(_mac.equalsIgnoreCase(d.getDeviceMac())){
							d.setDeviceName(device.getDeviceName());
						}
					}
				}
			}
		}
	}
	
	/**
	 * 删除设备
	 * @param device
	 */
	public void deleteDevice(Device device){
		for(Device _device:mDeviceList){
			// Removes only the first device whose MAC matches, ignoring case; the break right
			// after remove keeps the for-each loop from continuing over a list that has just
			// changed.
			if(_device.getDeviceMac()!=null&&device.getDeviceMac().equalsIgnoreCase(_device.getDeviceMac())){
				mCanConfig=false;
				mDeviceList.remove(_device);
				break;
			}
		}
	}
	
	public void deleteInfrared(Device hw){
		// Finds the owner by the MAC of hw, then drops every infrared whose hwName equals hw's
		// device name, so hw must carry both the owner's MAC and the infrared name.
		Optional<Device>deviceOptional=Stream.of(mDeviceList).filter(device -> device.getDeviceMac().equalsIgnoreCase(hw.getDeviceMac())).findFirst();
		if(!deviceOptional.isPresent()){
			return;
		}
		Device device=deviceOptional.get();
		//遍历副本，避免删除时修改正在遍历的列表
		Stream.of(new ArrayList<>(device.getInfraredList())).forEach(infrared -> {
			if(infrared.getHwName().equalsIgnoreCase(hw.getDeviceName())){
				LogUtil.Log("bbbbbbbbbbb");
				device.getInfraredList().remove(infrared);
			}
		});
	}
	
	/**
	 * 如果添加设备的种类是网关，则把数据放到主机列表的最上面
	 * 如果添加设备的种类是如MS等设备，需要把数据放到主机的下面
	 * 如果添加设备的MAC地址和列表中的相同，则不再添加，否则添加到主机下面
	 * @param devices
	 */
	public void addDevice(List<Device>devices){
		// Compares each incoming device with a snapshot taken before the loop, so devices added
		// earlier in the same call are never compared with later ones. The removal branches are
		// tested before the MAC check: an incoming gateway with the same MAC as the stored gateway
		// is removed and added again, not skipped.
		boolean isSaved;
		List<Device>_devices=new ArrayList<>(mDeviceList);
		for(int i=0;i<devices.size();i++){
			Device device=devices.get(i);
			String _deviceType=device.getType();
			isSaved=false;
			for(int j=0;j<_devices.size();j++){
				Device _device=_devices.get(j);
				//如果存在两个及以上网关，则替换成最新设备
				if(1==device.getIsGateway() && 1==_device.getIsGateway()){
					mDeviceList.remove(_device);
				}else if(1==device.getIsGateway() && !DeviceType.NB_BZ.value.equalsIgnoreCase(_deviceType)&&DeviceType.NB_BLE.value.equalsIgnoreCase(_device.getType())){
					mDeviceList.remove(_device);
				}else if(_deviceType.equalsIgnoreCase(_device.getType())&&(_deviceType.equalsIgnoreCase(DeviceType.JZS_MS.value)||_deviceType.equalsIgnoreCase(DeviceType.JZS_QD.value)||
						_deviceType.equalsIgnoreCase(DeviceType.JZS_MC.value)||_deviceType.equalsIgnoreCase(DeviceType.JZS_MX.value)||_deviceType.equalsIgnoreCase(DeviceType.NB_BLE.value)
						||_deviceType.equalsIgnoreCase(DeviceType.JZS_24J.value)||_deviceType.equalsIgnoreCase(DeviceType.JZS_UCAM485.value)
				)){//添加到单元机下面的相同设备只需要保存最新的，其余的需要删除
					mDeviceList.remove(_device);
				}else if(device.getDeviceMac().equalsIgnoreCase(_device.getDeviceMac())){
					isSaved=true;
					break;
				}
			}
			// Only a gateway changes mBleType; adding ordinary devices leaves the last value in
			// place.
			if(1==device.getIsGateway()){
				if(device.getType().equalsIgnoreCase(DeviceType.NB_YW.value)){
					mBleType= 1;
				}else{
					mBleType= 2;
				}
			}
			if(!isSaved){
				// Example: starting from an empty list, a gateway goes to index 0 and a later
				// non-gateway goes to index 1, just behind it; a non-gateway added to an empty
				// list lands at index 0.
				if(0==device.getIsGateway()&&mDeviceList.size()!=0){
					mDeviceList.add(1, device);
				}else{
					mDeviceList.add(0,device);
				}
			}
			mCanConfig=false;
		}
		// Runs once after the whole batch, so the preset TS/TG scenes on the gateway match the
		// final list.
		initTGTSScene();
	}

	/**
	 * 配置rader
	 * @param device
	 * @param cmdType
	 * @param cmd
	 */
	public boolean configRadar(Device device, byte[] cmdType, byte cmd){
		// A single-command write with id 0 and status 0, routed by write to BLE or MQTT; returns
		// false when the active service is not bound.
		List<Command>commands=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().configRadar(device,cmdType, cmd);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes("Config Radar reset");
		commands.add(command);
		return write(commands);
	}


	/**
	 * 配置rader
	 * @param device
	 * @param cmdType
	 * @param flag
	 */
	public boolean configRadar(Device device, byte[] cmdType, String flag){
		List<Command>commands=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().configRadar(device,cmdType, flag);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes("Config Radar");
		commands.add(command);
		return write(commands);
	}


	/**
	 * 配置rader
	 * @param device
	 * @param cmdType
	 * @param flag
	 */
	public boolean configRadarQuary(Device device, byte[] cmdType, String flag){
		// Uses the same payload builder as the String overload of configRadar; it differs only in
		// setIgnore(true) and its description.
		List<Command>commands=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().configRadar(device,cmdType, flag);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setIgnore(true);
		command.setDes("Config Radar Quary");
		commands.add(command);
		return write(commands);
	}
	
	public void clear(){
		// Empties the list in place, so a list returned earlier by genConfig (which is mDeviceList
		// itself) also becomes empty, unless genConfig has since replaced the field.
		mCanConfig=false;
		mDeviceList.clear();
	}
	
	public void updateDevice(Device device){
		// Replaces the stored object at each matching index, so references to the old Device held
		// elsewhere, such as scene members, keep the old data.
		for(int i=0;i<mDeviceList.size();i++){
			Device _device=mDeviceList.get(i);
			String mac=_device.getDeviceMac();
			if(mac!=null&&device.getDeviceMac().equalsIgnoreCase(mac)){
				mCanConfig=false;
				mDeviceList.set(i, device);
			}
		}
	}
	
	public void updateDevice(String mac,String versionName){
		// Sets the version on every stored device whose MAC matches, not only the first one.
		for(int i=0;i<mDeviceList.size();i++){
			Device _device=mDeviceList.get(i);
			String _mac=_device.getDeviceMac();
			if(_mac!=null&&mac.equalsIgnoreCase(_mac)){
				mCanConfig=false;
				_device.setVersionName(versionName);
			}
		}
	}
	
	/**
	 * 修改主机的MAC为指定的mac地址
	 * @param mac
	 * @return
	 */
	public boolean modifyZJMac(String mac){
		// Works on the first device flagged as a gateway and returns false when there is none. The
		// old MAC text in its name is replaced too; for example, the name "ZJ(112233)" with old
		// MAC "112233" and new MAC "445566" becomes "ZJ(445566)".
		Optional<Device>deviceOptional=Stream.of(mDeviceList).filter(value -> 1==value.getIsGateway()).findFirst();
		if(!deviceOptional.isPresent()){
			return false;
		}
		mCanConfig=false;
		Device device=deviceOptional.get();
		String _mac=device.getDeviceMac();
		device.setDeviceMac(mac);
		device.setDeviceName(device.getDeviceName().replace(_mac, mac));
		return true;
	}
	
	public void replaceMacByDevice(Device device){
		// Copies the name and MAC of the first stored device that either is a gateway (when the
		// passed device is also one) or has the same name ignoring case, so the passed object then
		// points at the local hardware; with no match it is left untouched.
		if(device==null){
			return;
		}
		Optional<Device>deviceOptional=Stream.of(mDeviceList).filter(value -> (1==device.getIsGateway()&&1==value.getIsGateway())||value.getDeviceName().equalsIgnoreCase(device.getDeviceName())).findFirst();
		if(deviceOptional.isPresent()){
			Device _device=deviceOptional.get();
			device.setDeviceName(_device.getDeviceName());
			device.setDeviceMac(_device.getDeviceMac());
		}
	}
	
	public void replaceMacByDeviceList(List<Device>deviceList){
		if(deviceList==null){
			return;
		}
		// A name-only variant for scene member lists; gateways get no special handling here.
		Stream.of(deviceList).forEach(device -> {
			Optional<Device>_deviceOptional=Stream.of(mDeviceList).filter(value -> value.getDeviceName().equalsIgnoreCase(device.getDeviceName())).findFirst();
			if(_deviceOptional.isPresent()){
				Device _device=_deviceOptional.get();
				device.setDeviceName(_device.getDeviceName());
				device.setDeviceMac(_device.getDeviceMac());
			}
		});
	}
	
	public void replaceSceneByName(Device device,Scene scene){
		// Copies scene numbers from stored non-gateway devices that have a port list and the same
		// name as device; the stored scene with scene's name supplies the number, and a later
		// matching device overwrites an earlier one.
		List<Device>deviceList=Stream.of(mDeviceList).filter(value -> value.getPort()!=null&&1!=value.getIsGateway()).collect(Collectors.toList());
		for(Device _device:deviceList){
			if(device.getDeviceName().equalsIgnoreCase(_device.getDeviceName())){
				List<Scene>sceneList=_device.getPort();
				if(sceneList==null){
					continue;
				}
				Optional<Scene>_scene=Stream.of(sceneList).filter(value -> value.getSceneName().equalsIgnoreCase(scene.getSceneName())).findFirst();
				if(_scene.isPresent()){
					scene.setSceneNo(_scene.get().getSceneNo());
				}
			}
		}
	}

	public List<Device> genConfig(List<Device> devices){
		// Merges an imported configuration by name. It keeps imported gateways and imported
		// devices whose name exists locally, and drops any other imported device;
		// checkDeviceNameEqual reports most of the dropped names beforehand.
		List<Device>_devices=Stream.of(devices).filter(value -> 1==value.getIsGateway()||Stream.of(mDeviceList).anyMatch(_value -> _value.getDeviceName().equalsIgnoreCase(value.getDeviceName()))).collect(Collectors.toList());
		Stream.of(_devices).forEach(value -> {
			// Rewrites the kept device, and every nested reference it holds, to the local MACs
			// before the list is rebuilt below.
			replaceMacByDevice(value);
			replaceMacByDevice(value.getWkBindhwDevice());

			//关联场景和触发设备
			List<Scene>sceneList=value.getPort();
			if(sceneList!=null){
				for(Scene scene:sceneList){
					replaceMacByDevice(scene.getTriggerDevice());
					//替换绑定设备的mac地址
					replaceMacByDevice(scene.getBindDevice());
					replaceMacByDeviceList(scene.getScenes());
				}
			}

			List<JWK>jwkList=value.getjWKList();
			if(jwkList!=null){
				for(JWK jwk:jwkList){
					Device device=jwk.getDevice();
					replaceMacByDevice(device);
				}
			}
		});

		// Every stored gateway is discarded here, and a stored device survives only if no kept
		// imported device shares its name; the result is returned itself, not a copy.
		mDeviceList=Stream.of(mDeviceList).filter(value -> 1!=value.getIsGateway()&&Stream.of(_devices).noneMatch(_value -> _value.getDeviceName().equalsIgnoreCase(value.getDeviceName()))).collect(Collectors.toList());
		//将新配置的设备放到列表前面
		mDeviceList.addAll(0,_devices);
		mCanConfig=false;
		return mDeviceList;
	}

	public List<String> checkDeviceNameEqual(List<Device> devices){
		// Returns the names of imported devices that have no local name match, which genConfig
		// would drop. It skips NB_BLE devices, gateways, and devices whose name contains both
		// their own MAC and "("; an empty result means every remaining device can be matched.
		List<String>result=Stream.of(devices).filter(value -> !DeviceType.NB_BLE.value.equalsIgnoreCase(value.getType())&&1!=value.getIsGateway()&&!(value.getDeviceName().contains(value.getDeviceMac())&&value.getDeviceName().contains("("))).filter(
				value -> {
					return Stream.of(mDeviceList).noneMatch(_value -> value.getDeviceName().equalsIgnoreCase(_value.getDeviceName()));
				}
		).map(value -> value.getDeviceName()).collect(Collectors.toList());
		return result;
	}

	public Map<String,Long> checkDeviceNameRepeat(){
		// Counts stored devices per exact name, which is case-sensitive, unlike the name lookups
		// above; a count above 1 marks a name that the findFirst lookups in replaceMacByDevice
		// would always resolve to the first holder.
		Map<String,Long>result=Stream.of(mDeviceList).collect(Collectors.groupingBy(Device::getDeviceName, Collectors.counting()));
		return result;
	}
	
	/**
	 * 添加或替换24键情景墙触摸开关
	 * @param device
	 */
	public void add24JQDDevice(Device device){
		// Removes every QD device, whatever its childType, before putting the new one at the
		// front, so this path leaves exactly one QD device.
		List<Device>deviceList=new ArrayList<>(mDeviceList);
		for(Device _device:deviceList){
			if(DeviceType.JZS_QD.value.equalsIgnoreCase(_device.getType())){
				mDeviceList.remove(_device);
			}
		}
		mCanConfig=false;
		mDeviceList.add(0, device);
	}
	
	/**
	 * 接收扫描24J蓝牙模块的结果，替换原有的24J MX设备
	 * @param devices
	 */
	public void add24JMXDevice(List<Device>devices){
		List<Device>deviceList=new ArrayList<>(mDeviceList);
		for(Device _device:deviceList){
			// Only MX devices with childType 2 are replaced and other MX devices stay; the new
			// devices go to the front in their given order.
			if(DeviceType.JZS_MX.value.equalsIgnoreCase(_device.getType())&&2==_device.getChildType()){
				mDeviceList.remove(_device);
			}
		}
		mCanConfig=false;
		mDeviceList.addAll(0, devices);
	}
	
	
	/**
	 * 接收扫描24J蓝牙模块的结果，替换原有的DK面板
	 * @param devices
	 */
	public void add24JDKDevice(List<Device>devices){
		List<Device>deviceList=new ArrayList<>(mDeviceList);
		for(Device _device:deviceList){
			// Applies the same replace-at-front rule to DK devices with childType 4.
			if(DeviceType.JZS_DK.value.equalsIgnoreCase(_device.getType())&&4==_device.getChildType()){
				mDeviceList.remove(_device);
			}
		}
		mCanConfig=false;
		mDeviceList.addAll(0, devices);
	}
	
	
	/**
	 * 添加红外
	 * @param masterDevice
	 * @param infrared
	 */
	public void addHWDevice(Device masterDevice,Infrared infrared){
		// Adds the infrared to each stored device whose MAC matches masterDevice, creating the
		// list when it is missing, unless the same name is already present (ignoring case).
		// Indexing mDeviceList with j is valid because nothing is removed during the loop.
		mCanConfig=false;
		List<Device>deviceList=new ArrayList<>(mDeviceList);
		for(int j=0;j<deviceList.size();j++){
			Device _device=deviceList.get(j);
			List<Infrared> infraredList=_device.getInfraredList();
			if(_device.getDeviceMac()!=null&&_device.getDeviceMac().equalsIgnoreCase(masterDevice.getDeviceMac())){
				if(infraredList==null){
					infraredList=new ArrayList<>();
					mDeviceList.get(j).setInfraredList(infraredList);
				}
				boolean find=false;
				for(Infrared h:infraredList){
					if(infrared.getHwName().equalsIgnoreCase(h.getHwName())){
						find=true;
					}
				}
				if(!find){
					mDeviceList.get(j).getInfraredList().add(infrared);
				}
			}
		}
	}
	
	
	/**
	 * 修改红外编辑设备
	 * @param masterDevice
	 * @param oldInfrared
	 * @param newInfrared
	 */
	public void modifyHWDevice(Device masterDevice,Infrared oldInfrared,Infrared newInfrared){
		// Replaces the first infrared whose name matches oldInfrared under the matching device and
		// then stops; mCanConfig is cleared only when a replacement happens. The matched device is
		// expected to have a non-null infrared list.
		List<Device>deviceList=new ArrayList<>(mDeviceList);
		for(int j=0;j<deviceList.size();j++){
			Device _device=deviceList.get(j);
			List<Infrared>infraredList=_device.getInfraredList();
			if(_device.getDeviceMac()!=null&&_device.getDeviceMac().equalsIgnoreCase(masterDevice.getDeviceMac())){
				for(int i=0;i<infraredList.size();i++){
					Infrared _infrared=infraredList.get(i);
					if(oldInfrared.getHwName().equalsIgnoreCase(_infrared.getHwName())){
						mDeviceList.get(j).getInfraredList().set(i, newInfrared);
						mCanConfig=false;
						return;
					}
				}
			}
		}
	}
	
	/**
	 * 场景设定
	 */
	private void initTGTSScene(){
		// Collects TS devices, TG/TGMB devices and the last gateway in list order; without a
		// gateway nothing is generated. Each preset group is rebuilt only when at least one device
		// of that kind exists, so an earlier group stays in place after all its devices are gone.
		Device mZJ=null;
		List<Device>mTSList=new ArrayList<>();
		List<Device>mTGList=new ArrayList<>();
		for(Device _device:mDeviceList){
			if(DeviceType.JZS_TS.value.equalsIgnoreCase(_device.getType())){
				mTSList.add(_device);
			}
			if(DeviceType.JZS_TG.value.equalsIgnoreCase(_device.getType())){
				mTGList.add(_device);
			}
			if(DeviceType.JZS_TGMB.value.equalsIgnoreCase(_device.getType())){
				mTGList.add(_device);
			}
			if(1==_device.getIsGateway()){
				mZJ=_device;
			}
		}
		
		if(mZJ==null){
			return;
		}
		
		if(!mTSList.isEmpty()){
			addTSScene(mZJ, mTSList);
		}
		if(!mTGList.isEmpty()){
			addTGScene(mZJ,mTGList);
		}
	}
	
	private List<Device> setTSDeviceList(List<Device>mTSList,int rgb){
		List<Device>_deviceList=new ArrayList<>();
		for(Device _device:mTSList){
			// Clones each device so that setting the preset's action, light and rgb does not
			// change the stored device.
			Device clone=_device.clone();
			// Every TS member of a preset gets action 1 and light 0 together with the scene's rgb
			// value.
			clone.setAction(1);
			clone.setLight(0);
			clone.setRgb(rgb);
			_deviceList.add(clone);
		}
		return _deviceList;
	}
	
	/**
	 * TG members take the action and light passed in unchanged, for example action 1 with light 50
	 * for the 50% preset.
	 */
	private List<Device> setTGDeviceList(List<Device>mTGList,int action,int light){
		List<Device>_deviceList=new ArrayList<>();
		for(Device _device:mTGList){
			Device clone=_device.clone();
			clone.setAction(action);
			clone.setLight(light);
			_deviceList.add(clone);
		}
		return _deviceList;
	}
	
	private Scene setTSScene(int sceneNo,String name,int rgb,List<Device>mTSList){
		Scene scene=new Scene();
		scene.setSceneNo(sceneNo);
		scene.setSceneName(name);
		scene.setScenes(setTSDeviceList(mTSList,rgb));
		return scene;
	}
	
	private Scene setTGScene(int sceneNo,String name,int action,int light,List<Device>mTGList){
		Scene scene=new Scene();
		scene.setSceneNo(sceneNo);
		scene.setSceneName(name);
		scene.setScenes(setTGDeviceList(mTGList,action,light));
		return scene;
	}
	
	private void addTSScene(Device mZJ,List<Device>mTSList){
		List<Scene>sceneList=mZJ.getPort();
		if(sceneList==null){
			sceneList=new ArrayList<>();
		}
		// Drops the existing scenes 196 to 201 before adding them again, so repeated calls replace
		// the presets instead of duplicating them; other scenes keep their order and the presets
		// follow them.
		List<Scene>_sceneList=Stream.of(sceneList).filter(value -> (value.getSceneNo()<196||value.getSceneNo()>201)).collect(Collectors.toList());
		// The scene numbers 196 to 201 are paired with the rgb codes 5, 3, 1, 6, 4 and 0, which
		// are passed unchanged to every TS clone.
		_sceneList.add(setTSScene(196, "灯光调成红色", 5, mTSList));
		_sceneList.add(setTSScene(197, "灯光调成黄色", 3, mTSList));
		_sceneList.add(setTSScene(198, "灯光调成绿色", 1, mTSList));
		_sceneList.add(setTSScene(199, "灯光调成蓝色", 6, mTSList));
		_sceneList.add(setTSScene(200, "灯光调成紫色", 4, mTSList));
		_sceneList.add(setTSScene(201, "灯光调成白色", 0, mTSList));
		// Always installs the newly built list, so a null port becomes a fresh list containing
		// only these presets.
		mZJ.setPort(_sceneList);
	}
	
	private void addTGScene(Device mZJ,List<Device>mTGList){
		List<Scene>sceneList=mZJ.getPort();
		if(sceneList==null){
			sceneList=new ArrayList<>();
		}
		// Removes scenes 194, 195, 209 to 217 and 225 to 227, so the fourteen presets below
		// replace earlier copies.
		List<Scene>_sceneList=Stream.of(sceneList).filter(value -> value.getSceneNo()!=194&&value.getSceneNo()!=195
				&&!(value.getSceneNo()>=225&&value.getSceneNo()<=227)
				&&!(value.getSceneNo()>=209&&value.getSceneNo()<=217)
		).collect(Collectors.toList());

		// Scenes 194 and 195, named for stepping the light up and down, use actions 128 and 129
		// with light 5. The others use action 1 with the percentage as the light value; for
		// example, scene 213 sets 50. Scenes 225 and 227 both set 100, and scenes 226 and 209 both
		// set 10.
		_sceneList.add(setTGScene(194, "灯光调亮一点", 128, 5, mTGList));
		_sceneList.add(setTGScene(195, "灯光调暗一点", 129, 5, mTGList));
		_sceneList.add(setTGScene(225, "灯光调到最亮", 1, 100, mTGList));
		_sceneList.add(setTGScene(226, "灯光调到最暗", 1, 10, mTGList));
		_sceneList.add(setTGScene(209, "灯光调到10%", 1, 10, mTGList));
		_sceneList.add(setTGScene(210, "灯光调到20%", 1, 20, mTGList));
		_sceneList.add(setTGScene(211, "灯光调到30%", 1, 30, mTGList));
		_sceneList.add(setTGScene(212, "灯光调到40%", 1, 40, mTGList));
		_sceneList.add(setTGScene(213, "灯光调到50%", 1, 50, mTGList));
		_sceneList.add(setTGScene(214, "灯光调到60%", 1, 60, mTGList));
		_sceneList.add(setTGScene(215, "灯光调到70%", 1, 70, mTGList));
		_sceneList.add(setTGScene(216, "灯光调到80%", 1, 80, mTGList));
		_sceneList.add(setTGScene(217, "灯光调到90%", 1, 90, mTGList));
		_sceneList.add(setTGScene(227, "灯光调到100%", 1, 100, mTGList));
		
		mZJ.setPort(_sceneList);
	}
	
	/**
	 * 返回自定义情景编号的情景列表（情景范围是15-100）
	 * @return
	 */
	public List<Scene>getCustomSceneList(){
		// Uses only the first gateway. Returns its scenes numbered 15 through 100 sorted by
		// number, an empty list when it has none, and null when no gateway is stored.
		for(Device device:mDeviceList){
			if(1==device.getIsGateway()){
				List<Scene>sceneList=device.getPort();
				if(sceneList==null){
					sceneList=new ArrayList<>();
				}
				sceneList=Stream.of(sceneList).filter(value -> ( 14<value.getSceneNo()
				&& 101>value.getSceneNo())).sortBy(value -> value.getSceneNo()).collect(Collectors.toList());
				return sceneList;
			}
		}
		return null;
	}
	
	public int getCustomSceneNo(){
		// Returns the lowest free custom scene number in 15 to 100, 15 when there is no gateway or
		// no scenes, and -1 when all 86 numbers are taken.
		Optional<Device>zjDevice=Stream.of(mDeviceList).filter(device -> 1==device.getIsGateway()).findFirst();
		if(!zjDevice.isPresent()){
			return 15;
		}
		List<Scene>sceneList=zjDevice.get().getPort();
		if(sceneList==null){
			return 15;
		}
		List<Integer>sceneNoList=Stream.of(sceneList).map(value -> value.getSceneNo()).filter(value -> value>=15&&value<=100).sorted().collect(Collectors.toList());
		if(sceneNoList==null||sceneNoList.isEmpty()){
			return 15;
		}
		//15-100共86个自定义情景
		if(86<=sceneNoList.size()){
			return -1;
		}else{
			// Walks the sorted numbers against 15, 16, 17 and so on. For [15, 16, 18], index 2
			// expects 17, finds 18 and returns 17; for [15, 16, 17] no gap is found and 3 + 15 =
			// 18 is returned. A repeated number also ends the walk, because [15, 15] returns 16.
			for(int i=0;i<sceneNoList.size();i++){
				int sceneNo=sceneNoList.get(i);
				int j=i+15;
				if(j!=sceneNo){
					return j;
				}
			}
			return sceneNoList.size()+15;
		}
	}
	
	/**
	 * 删除情景
	 * @param sceneNo
	 */
	public void deleteScene(int sceneNo){
		// Searches gateway devices in order and stops at the first gateway with a null port, or
		// right after removing the first matching scene; that return also keeps the for-each loop
		// from running over the changed list.
		for(Device device:mDeviceList){
			if(1!=device.getIsGateway()){
				continue;
			}
			List<Scene>sceneList=device.getPort();
			if(sceneList==null){
				return;
			}
			for(Scene scene:sceneList){
				if(sceneNo==scene.getSceneNo()){
					sceneList.remove(scene);
					mCanConfig=false;
					return;
				}
			}
		}
	}
	
	/**
	 * 编辑原有情景
	 * @param newScene
	 */
	public void editScene(Scene newScene){
		// Replaces the gateway scene with the same number in place; when no scene has that number,
		// nothing is added.
		for(Device device:mDeviceList){
			if(1!=device.getIsGateway()){
				continue;
			}
			List<Scene>sceneList=device.getPort();
			if(sceneList==null){
				return;
			}
			for(int i=0;i<sceneList.size();i++){
				Scene _scene=sceneList.get(i);
				if(newScene.getSceneNo()==_scene.getSceneNo()){
					sceneList.set(i, newScene);
					mCanConfig=false;
					return;
				}
			}
		}
	}
	
	/**
	 * 获取情景下的设备列表
	 * @param sceneNo
	 * @return
	 */
	public List<Device> getVSCtlDeviceList(int sceneNo){
		// Returns a new list holding the member devices of the matching gateway scene, with the
		// Device objects shared; it is empty when there is no gateway, no scene or no match.
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			if(1!=device.getIsGateway()){
				continue;
			}
			List<Scene>sceneList=device.getPort();
			if(sceneList==null||sceneList.isEmpty()){
				return deviceList;
			}
			LogUtil.Log("geSceneCtlDeviceList-sceneList:"+sceneList.size());
			for(Scene scene:sceneList){
				if(sceneNo==scene.getSceneNo()){
					deviceList.addAll(scene.getScenes());
					return deviceList;
				}
			}
		}
		return deviceList;
	}
	
	
	/**
	 * 清空没有进行的指令
	 */
	public boolean clearCommand(){
		// Acts on the BLE service only, whatever mConfigByBle says.
		LogUtil.Log("XZApi-clearCommand-mBLEService:"+mBLEService+"; mBleType:"+mBleType);
		if(mBLEService==null){
			return false;
		}
		mBLEService.clearCommand();
		return true;
	}

	public Device getBLEDevice(){
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.NB_BLE.value.equalsIgnoreCase(type)){
				return device;
			}
		}
		return null;
	}
	
	public Device getBZZJDevice(){
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.NB_BZ.value.equalsIgnoreCase(type)){
				return device;
			}
		}
		return null;
	}
	
	/**
	 * Picks the host by type (NB_BZ, NB_YW or NB_AP), not by the isGateway flag used elsewhere;
	 * the first match in list order wins.
	 */
	public Device getZJDevice(){
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.NB_BZ.value.equalsIgnoreCase(type)||DeviceType.NB_YW.value.equalsIgnoreCase(type)||DeviceType.NB_AP.value.equalsIgnoreCase(type)){
				return device;
			}
		}
		return null;
	}
	
	
	public Device getMSDevice(){
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.JZS_MS.value.equalsIgnoreCase(type)){
				return device;
			}
		}
		return null;
	}
	
	public Device getQDDevice(){
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.JZS_QD.value.equalsIgnoreCase(type)){
				return device;
			}
		}
		return null;
	}
	
	/**
	 * childType 1 selects the plain QD; get24JQDDevice below selects childType 2 of the same type.
	 */
	public Device getNormalQDDevice(){
		for(Device device:mDeviceList){
			String type=device.getType();
			int childType=device.getChildType();
			if(DeviceType.JZS_QD.value.equalsIgnoreCase(type)&&1==childType){
				return device;
			}
		}
		return null;
	}
	
	public Device get24JQDDevice(){
		for(Device device:mDeviceList){
			String type=device.getType();
			int childType=device.getChildType();
			if(DeviceType.JZS_QD.value.equalsIgnoreCase(type)&&2==childType){
				return device;
			}
		}
		return null;
	}
	
	public Device get24JDevice(){
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.JZS_24J.value.equalsIgnoreCase(type)){
				return device;
			}
		}
		return null;
	}
	
	/**
	 * Returns every DK with childType 4, which is the same set that add24JDKDevice replaces.
	 */
	public List<Device> get24JDKDevice(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			int childType=device.getChildType();
			if(DeviceType.JZS_DK.value.equalsIgnoreCase(type)&&4==childType){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	public List<Device> getNormalMXDevice(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			int childType=device.getChildType();
			if(DeviceType.JZS_MX.value.equalsIgnoreCase(type)
					&& 1==childType){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	/**
	 * Returns the MX devices with childType 2, which is the set that add24JMXDevice replaces.
	 */
	public List<Device> get24JMXDevice(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			int childType=device.getChildType();
			if(DeviceType.JZS_MX.value.equalsIgnoreCase(type)
					&& 2==childType){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	/**
	 * 添加24键开关的按键
	 * @param jwkList
	 */
	public void add24JWKDevice(List<JWK>jwkList){
		// Attaches the given list itself, not a copy, to the first 24J device; does nothing when
		// no 24J device is stored.
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.JZS_24J.value.equalsIgnoreCase(type)){
				mCanConfig=false;
				device.setjWKList(jwkList);
				break;
			}
		}
	}
	
	/**
	 * Returns the live JWK list of the first 24J device, or null when there is no 24J device.
	 */
	public List<JWK> get24JKTDevice(){
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.JZS_24J.value.equalsIgnoreCase(type)){
				return device.getjWKList();
			}
		}
		return null;
	}
	
	public Device getMCDevice(){
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.JZS_MC.value.equalsIgnoreCase(type)){
				return device;
			}
		}
		return null;
	}
	
	public List<Device> getMCDeviceList(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.JZS_MC.value.equalsIgnoreCase(type)){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	public List<Device> getCLSceneDeviceList(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.JZS_CL.value.equalsIgnoreCase(type)
					||DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type)
					||DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type)){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	/**
	 * DK devices with childType 5 are excluded here and in each scene-device list below.
	 * getSceneDeviceList adds MUSIC to this set, WithMS adds MS to that, WithHWWK adds WK, ZHWG,
	 * HW and RTZF, WithQDHWWK adds QD to WithHWWK, and WithHWWK24J adds 24J to WithHWWK.
	 */
	public List<Device> getPowerDeviceList(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			int childType=device.getChildType();
			if((DeviceType.JZS_DK.value.equalsIgnoreCase(type)&&5!=childType)
					||(DeviceType.JZS_CL.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type)||DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_TG.value.equalsIgnoreCase(type))||DeviceType.JZS_TS.value.equalsIgnoreCase(type)
					||(DeviceType.JZS_MX.value.equalsIgnoreCase(type))||(DeviceType.JZS_TGMB.value.equalsIgnoreCase(type))
			){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	public List<Device> getSceneDeviceList(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			int childType=device.getChildType();
			if((DeviceType.JZS_DK.value.equalsIgnoreCase(type)&&5!=childType)
					||(DeviceType.JZS_CL.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type)||DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_TG.value.equalsIgnoreCase(type))||DeviceType.JZS_TS.value.equalsIgnoreCase(type)
					||(DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type))||(DeviceType.JZS_MX.value.equalsIgnoreCase(type))||(DeviceType.JZS_TGMB.value.equalsIgnoreCase(type))){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	public List<Device> getSceneDeviceWithMSList(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			int childType=device.getChildType();
			if((DeviceType.JZS_DK.value.equalsIgnoreCase(type)&&5!=childType)
					||(DeviceType.JZS_CL.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type)||DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_TG.value.equalsIgnoreCase(type))||DeviceType.JZS_TS.value.equalsIgnoreCase(type)
					||(DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type))||(DeviceType.JZS_MX.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_TGMB.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_MS.value.equalsIgnoreCase(type))){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	public List<Device> getSceneDeviceWithHWWKList(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			int childType=device.getChildType();
			if((DeviceType.JZS_DK.value.equalsIgnoreCase(type)&&5!=childType)
					||(DeviceType.JZS_CL.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type)||DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_TG.value.equalsIgnoreCase(type))||DeviceType.JZS_TS.value.equalsIgnoreCase(type)
					||(DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type))||(DeviceType.JZS_WK.value.equalsIgnoreCase(type))||(DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_HW.value.equalsIgnoreCase(type))||DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)
					||(DeviceType.JZS_MX.value.equalsIgnoreCase(type))||(DeviceType.JZS_TGMB.value.equalsIgnoreCase(type))
			){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	public List<Device> getSceneDeviceWithQDHWWKList(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			int childType=device.getChildType();
			if((DeviceType.JZS_QD.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_DK.value.equalsIgnoreCase(type)&&5!=childType)
					||(DeviceType.JZS_CL.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type)||DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_TG.value.equalsIgnoreCase(type))||DeviceType.JZS_TS.value.equalsIgnoreCase(type)
					||(DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type))||(DeviceType.JZS_WK.value.equalsIgnoreCase(type))||(DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_HW.value.equalsIgnoreCase(type))||DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)||(DeviceType.JZS_MX.value.equalsIgnoreCase(type))||(DeviceType.JZS_TGMB.value.equalsIgnoreCase(type))
			){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	
	public List< Device> getSceneDeviceWithHWWK24JList(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			int childType=device.getChildType();
			if((DeviceType.JZS_DK.value.equalsIgnoreCase(type)&&5!=childType)
					||(DeviceType.JZS_CL.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type)||DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_TG.value.equalsIgnoreCase(type))||DeviceType.JZS_TS.value.equalsIgnoreCase(type)
					||(DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type))||(DeviceType.JZS_WK.value.equalsIgnoreCase(type))||(DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_HW.value.equalsIgnoreCase(type))||DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)||(DeviceType.JZS_MX.value.equalsIgnoreCase(type))||(DeviceType.JZS_TGMB.value.equalsIgnoreCase(type))
					||(DeviceType.JZS_24J.value.equalsIgnoreCase(type))
			){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	public List<Device> getWKDeviceList(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			if((DeviceType.JZS_WK.value.equalsIgnoreCase(type))||(DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type))){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	public List<Device> getQDDeviceList(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.JZS_QD.value.equalsIgnoreCase(type)){
				deviceList.add(device);
			}
		}
		return deviceList;
	}

	public List<Device> getMSAndQDDeviceList(){
		List<Device>deviceList=new ArrayList<>();
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.JZS_QD.value.equalsIgnoreCase(type)||DeviceType.JZS_MS.value.equalsIgnoreCase(type)){
				deviceList.add(device);
			}
		}
		return deviceList;
	}
	
	/**
	 * Held until the BLE service connects; onServiceConnected calls it on every connection, and
	 * unBindService drops it.
	 */
	private ReadyListener mReadyListener;
	/**
	 * Both connection objects are kept as fields because Android requires the same
	 * ServiceConnection instance for bindService and unbindService.
	 */
	private ServiceConnection connection=new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when the bound service is lost unexpectedly; BLE calls then
			// return false until the service connects again.
			mBLEService=null;
			LogUtil.Log("XZApi-onServiceDisconnected");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast is valid because bindService targets BLEService, whose binder is
			// BLEService.MyBinder.
			BLEService.MyBinder binder=(BLEService.MyBinder) service;
			mBLEService=binder.getService();
			LogUtil.Log("XZApi-onServiceConnected");
			if(mReadyListener!=null){
				mReadyListener.ready();
			}
		}
	};
	
	public void bindService(ReadyListener readyListener){
		LogUtil.Log("XZApi-bindService");
		mReadyListener=readyListener;
		// Binding is asynchronous: the returned flag only says whether the bind request was
		// accepted, and mBLEService becomes usable only once readyListener.ready() fires.
		Intent intent=new Intent(mContext, BLEService.class);
		boolean bindSuccess=mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		LogUtil.Log("XZApi-bindService-bind:"+bindSuccess);
	}
	
	public void unBindService(){
		LogUtil.Log("XZApi-unBindService");
		// unbindService throws IllegalArgumentException when this connection is not bound, and
		// that exception is caught and logged here; the service field is left as it is, since only
		// onServiceDisconnected clears it.
		try {
			mContext.unbindService(connection);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.Log("XZApi-unBindService-Exception:"+e.getMessage());
		}
		mReadyListener=null;
	}
	
	private ReadyListener mMQTTReadyListener;
	private ServiceConnection mqttConnection=new ServiceConnection(){
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Calls close before dropping the reference; this relies on mMQTTService having been
			// set by an earlier connection.
			mMQTTService.close();
			mMQTTService=null;
			LogUtil.Log("XZApi-mqttConnection-onServiceDisconnected");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MQTTService.MyBinder binder=(MQTTService.MyBinder) service;
			mMQTTService=binder.getService();
			LogUtil.Log("XZApi-mqttConnection-onServiceConnected");
			if(mMQTTReadyListener !=null){
				mMQTTReadyListener.ready();
			}
		}
	};
	
	public void bindMQTTService(ReadyListener readyListener){
		LogUtil.Log("XZApi-bindMQTTService");
		mMQTTReadyListener =readyListener;
		Intent intent=new Intent(mContext, MQTTService.class);
		// Works like bindService: readiness is reported later through mMQTTReadyListener, not by
		// the returned flag.
		boolean bindSuccess=mContext.bindService(intent, mqttConnection, Context.BIND_AUTO_CREATE);
		LogUtil.Log("XZApi-bindMQTTService-bind:"+bindSuccess);
	}

	public void unBindMQTTService(){
		LogUtil.Log("XZApi-unBindMQTTService");
		try {
			mContext.unbindService(mqttConnection);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.Log("XZApi-unBindMQTTService-Exception:"+e.getMessage());
		}
		mMQTTReadyListener =null;
	}
	
	
	/**
	 * 在连接之前需要判断蓝牙是否打开，并设置相应状态。
	 * @return
	 */
	public boolean enableBLE(){
		// Returns false when no service is bound, and otherwise whatever BLEService.enableBLE
		// reports.
		if(mBLEService==null){
			return false;
		}
		return mBLEService.enableBLE();
	}
	
	public boolean isSending(){
		// Checks only the transport chosen by mConfigByBle, and returns false when that service is
		// unbound.
		if(mConfigByBle){
			if(mBLEService!=null){
				return mBLEService.isSending();
			}
		}
		if(!mConfigByBle){
			if(mMQTTService!=null){
				return mMQTTService.isSending();
			}
		}
		return false;
	}
	
	public BLEStatus getCommunicationStatus(){
		// When the chosen service is unbound, this returns BLEStatus.Connect.
		if(mConfigByBle){
			if(mBLEService!=null){
				return mBLEService.getBleStatus();
			}
		}
		if(!mConfigByBle){
			if(mMQTTService!=null){
				return mMQTTService.getCommunicationStatus();
			}
		}
		return BLEStatus.Connect;
	}
	
	/**
	 * 通过蓝牙扫描连接设备
	 * @param name
	 * @param connectListener
	 * @return
	 */
	public boolean connect(String name,ConnectListener connectListener){
		LogUtil.Log("XZApi-connect-mBLEService:"+mBLEService+"; bleName:"+name);
		// Routing is switched to BLE before the null check, so later writes go to BLE even when
		// this call returns false. The value 10000 and the name go unchanged to
		// BLEService.startScan, and scan results arrive through connectListener.
		mConfigByBle=true;
		if(mBLEService==null){
			return false;
		}
		mBLEService.startScan(10000, name, connectListener);
		return true;
	}
	
	/**
	 * 断开蓝牙或MQTT的连接
	 * @return
	 */
	public boolean disConnect(){
		LogUtil.Log("XZApi-disConnect-mBLEService:"+mBLEService+"; mMQTTService:"+mMQTTService);
		// Disconnects only the active transport; the other service is not touched.
		if(mConfigByBle){
			if(mBLEService!=null){
				mBLEService.disConnect();
				return true;
			}
		}
		if(!mConfigByBle){
			if(mMQTTService!=null){
				mMQTTService.disConnect();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * MQTT连接
	 * @param mDeviceAddress
	 * @return
	 */
	public boolean connectMQTT(String mDeviceAddress){
		LogUtil.Log("XZApi-connectMQTT-MQTTService:"+mMQTTService+"; zjMacAddress:"+mDeviceAddress);
		// Routing is switched to MQTT first, and then the host at the given address is connected;
		// returns false when MQTTService is not bound.
		mConfigByBle=false;
		if(mMQTTService==null){
			return false;
		}
		mMQTTService.connect(mDeviceAddress);
		return true;
	}

	/**
	 * MQTT写数据
	 * @param commandList
	 * @return
	 */
	private boolean writeMQTT(List<Command>commandList){
		LogUtil.Log("XZApi-write-mMQTTService:"+mMQTTService);
		// Writes straight to MQTT without checking mConfigByBle.
		if(mMQTTService==null){
			return false;
		}
		return mMQTTService.write(commandList);
	}
	
	/**
	 * 蓝牙配置前的连接
	 * 
	 * @param bluetoothDevice
	 * @return
	 */
    public boolean connect(BluetoothDevice bluetoothDevice) {
    	LogUtil.Log("XZApi-connect-mBLEService:"+mBLEService);
		// Connects to an already known device without scanning and without changing mConfigByBle.
		if(mBLEService==null){
			return false;
		}
		return mBLEService.connect(bluetoothDevice);
	}
    
    /**
     * 通过蓝牙或MQTT写数据
     * @param commandList
     * @return
     */
    private boolean write(List<Command>commandList){
    	LogUtil.Log("XZApi-write-mBLEService:"+mBLEService+"; mMQTTService:"+mMQTTService+"; mBleType:"+mBleType+"; mConfigByBle:"+mConfigByBle);
    	// Every public send method ends here. On BLE, mBleType, taken from the last gateway added,
    	// is passed along; the result is false when the selected service is unbound.
    	if(mConfigByBle){
			if(mBLEService!=null){
				return mBLEService.write(mBleType,commandList);
			}
		}
    	if(!mConfigByBle){
    		if(mMQTTService!=null){
    			return mMQTTService.write(commandList);
    		}
    	}
		return false;
	}


	public boolean enableMQTTCommand(boolean isOpen){
		// Uses id -1 and CmdType.EnableMQTT, unlike the single commands with id 0 elsewhere.
		List<Command> commandList=new ArrayList<>();
		Command cmd = new Command();
		byte[] data = Protocol.getInstance().enableMQTTCommand(isOpen);
		cmd.setCmdType(CmdType.EnableMQTT);
		cmd.setCmd(data);
		cmd.setId(-1);
		cmd.setStatus(0);
		cmd.setDes("enableMQTT");
		commandList.add(cmd);
		return write(commandList);
	}

    public List<Command> getVersionList() {
    	// Builds, but does not send, one version query per qualifying device, with ids 0, 1, 2 and
    	// so on in list order; DK and QD devices count only with childType 1.
    	List<Command>commandList=new ArrayList<>();
    	int id = 0;
		for(Device device:mDeviceList){
			String type = device.getType();
			int childType=device.getChildType();
			if( (DeviceType.JZS_DK.value.equalsIgnoreCase(type) && 1==childType)
					||(DeviceType.JZS_QD.value.equalsIgnoreCase(type)&& 1==childType)
					||DeviceType.JZS_DLDK.value.equalsIgnoreCase(type)
					||DeviceType.JZS_WK.value.equalsIgnoreCase(type)
					||DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type)
					||DeviceType.JZS_MB.value.equalsIgnoreCase(type)
					||DeviceType.JZS_QDMB.value.equalsIgnoreCase(type)
					||DeviceType.JZS_HW.value.equalsIgnoreCase(type)
					||DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)
					||DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type)
					||DeviceType.JZS_24J.value.equalsIgnoreCase(type)
					||DeviceType.JZS_TG.value.equalsIgnoreCase(type)
					||DeviceType.JZS_TS.value.equalsIgnoreCase(type)
					|| DeviceType.JZS_CL.value.equalsIgnoreCase(type)
					|| DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type)
					|| DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type)
					|| DeviceType.JZS_UCAM485.value.equalsIgnoreCase(type)
					||DeviceType.JZS_RADAR.value.equalsIgnoreCase(type)
			){
				Command cmd = new Command();
				cmd.setId(id);
				cmd.setStatus(0);
				cmd.setDeviceMac(device.getDeviceMac());
				cmd.setDes(device.getDeviceName());
				byte[] data = Protocol.getInstance().getVersion(device);
				cmd.setCmd(data);
				commandList.add(cmd);
				id++;
			}
		}
		return commandList;
	}
	private byte[] getYWAppOTACmd(String path){
    	// Each OTA builder serializes a small JSON request and wraps it with Protocol.sendABCDCmd;
    	// the builders differ in devType and in the file name they set.
    	JSONObject object = new JSONObject();
    	try {
			object.put("msgType", "ota");
			object.put("devType", "gateway");
			object.put("path", path);
			object.put("name", "xz_jizhisu_uds.ota");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	String result = object.toString();
    	return Protocol.getInstance().sendABCDCmd(result);
	}

	private byte[] getYWSystemOTACmd(String path){
    	// This system variant puts an empty msgInfo object into the payload and leaves path out of
    	// it.
    	JSONObject object = new JSONObject();
    	try {
			object.put("msgType", "ota");
			object.put("devType", "system");
			JSONObject msgInfo = new JSONObject();
			object.put("msgInfo", msgInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	String result = object.toString();
    	return Protocol.getInstance().sendABCDCmd(result);
	}

	private byte[] getBZAppOTACmd(String path){
    	JSONObject object = new JSONObject();
    	try {
			object.put("msgType", "ota");
			object.put("devType", "gateway");
			object.put("path", path);
			object.put("name", "nb.ota");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	String result = object.toString();
    	return Protocol.getInstance().sendABCDCmd(result);
	}

	private byte[] getBZSystemOTACmd(String path){
    	JSONObject object = new JSONObject();
    	try {
			object.put("msgType", "ota");
			object.put("devType", "system");
			object.put("path", path);
			object.put("name", "openwrt.ota");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	String result = object.toString();
    	return Protocol.getInstance().sendABCDCmd(result);
	}

	private byte[] getA2ProAppOTACmd(String path){
    	JSONObject object = new JSONObject();
    	try {
			object.put("msgType", "ota");
			object.put("devType", "gateway");
			object.put("path", path);
			object.put("name", "app-debug.apk");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	String result = object.toString();
    	return Protocol.getInstance().sendABCDCmd(result);
	}


	public List<Command> getVoiceConfigList(List<Voice>voiceList){
		// Returns one command per Voice, with the id equal to its index, and then appends infrared
		// voice commands whose ids continue from the list size. Two trigger phrases get mode
		// labels as their description, while the trigger itself still goes into the payload.
		List<Command>commandList=new ArrayList<>();
		for(int i=0;i<voiceList.size();i++){
			Voice voice = voiceList.get(i);
			Command cmd = new Command();
			cmd.setCmdType(CmdType.VoiceCmd);
			cmd.setId(i);
			cmd.setStatus(0);
			String trigger = voice.getMsgInfo().getTrigger();
			cmd.setDes(trigger);
			if (trigger.equalsIgnoreCase("我要睡觉")){
				cmd.setDes("睡眠模式");
			}
			if (trigger.equalsIgnoreCase("我要起床")){
				cmd.setDes("起床模式");
			}
			JSONObject json = new JSONObject();
			try {
				// In org.json, putting a null value removes the key, so the serialized payload has
				// no msgID.
				json.put("msgID", null);
				json.put("msgType", "voiceConfig");
				JSONObject msgInfo = new JSONObject();
				msgInfo.put("rawData",ByteUtil.tranHexString(voice.getMsgInfo().getRawData()));
				msgInfo.put("trigger",trigger);
				json.put("msgInfo", msgInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = json.toString();
			byte[] data = Protocol.getInstance().sendABCDCmd(result );
			cmd.setCmd(data);
			commandList.add(cmd);
		}
		List<Device>deviceList=getHWDeviceList();
		getHWVoiceCommand(deviceList, commandList);
		return commandList;
	}

	/**
	 * 获取所有下挂的红外
	 * @return
	 */
	private List<Device> getHWDeviceList(){
		// HW, RTZF and RADAR devices are the ones whose infrared lists supply voice commands.
		return Stream.of(mDeviceList).filter(value -> DeviceType.JZS_HW.value.equalsIgnoreCase(value.getType())
		||DeviceType.JZS_RTZF.value.equalsIgnoreCase(value.getType())||DeviceType.JZS_RADAR.value.equalsIgnoreCase(value.getType())).collect(Collectors.toList());
	}


	//所有下挂红外的语音命令
	public List<Command> getHWVoiceCommand(List<Device>deviceList,List<Command> commandList){
		// Appends to and returns the same commandList. Ids come from the list size, so they match
		// positions when the list was built the same way, and voices with a null code are skipped.
		for(Device device:deviceList){
			List<Infrared>infraredList = device.getInfraredList();
			if(infraredList==null||infraredList.isEmpty()){
				continue;
			}
			for (Infrared infrared:infraredList){
				String type = infrared.getType();
				List<HWVoice>hwVoiceList = infrared.getHwVoiceList();
				// isFirst resets for each infrared, so an infrared of type "1" yields at most one
				// command; any Command built for a later coded voice of that infrared is
				// discarded.
				boolean isFirst=true;
				for(int i=0;i<hwVoiceList.size();i++){
					HWVoice hwVoice = hwVoiceList.get(i);
					if(hwVoice.getCode()!=null){
						Command cmd = new Command();
						cmd.setCmdType(CmdType.VoiceCmd);
						cmd.setId(commandList.size());
						cmd.setStatus(0);
						cmd.setDes(hwVoice.getKey());
						//空调只取第一条
						if("1".equalsIgnoreCase(type)){
							if(isFirst){
								isFirst=false;
								String json=getAcCommand(device,infrared,hwVoice);
								byte[] data = Protocol.getInstance().sendABCDCmd(json );
								cmd.setCmd(data);
								commandList.add(cmd);
							}
						}else {
							//其他红外
							String json = getNormalHWCommand(device,hwVoice);
							byte[] data = Protocol.getInstance().sendABCDCmd(json );
							cmd.setCmd(data);
							commandList.add(cmd);
						}
					}
				}
			}
		}
		return commandList;
	}


	/**
	 * 根据MAC地址和名称检查是否存在同名
	 * @param device
	 * @param hwName
	 * @return
	 */
	public boolean checkHWDevice(Device device, String hwName) {
		// The first device with a matching MAC decides the answer: a missing or empty infrared
		// list returns false at once, without checking other devices.
		for(Device _device:mDeviceList){
			String _mac=_device.getDeviceMac();
			if(_mac!=null&&_mac.equalsIgnoreCase(device.getDeviceMac())){
				List<Infrared> infraredList=_device.getInfraredList();
				if(infraredList==null||infraredList.isEmpty()){
					return false;
				}
				for(Infrared infrared:infraredList){
					if(hwName.equalsIgnoreCase(infrared.getHwName())){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取下挂的红外
	 * @param device
	 */
	public List<Infrared> getHWVDevice(Device device){
		// Returns a copy of the infrared list of the first device with the MAC, or an empty list.
		List<Infrared>_infraredList=new ArrayList<>();
		for(Device _device:mDeviceList){
			String _mac=_device.getDeviceMac();
			if(_mac!=null&&device.getDeviceMac().equalsIgnoreCase(_mac)){
				List<Infrared> infraredList=_device.getInfraredList();
				if(infraredList==null||infraredList.isEmpty()){
					break;
				}
				_infraredList.addAll(infraredList);
				break;
			}
		}
		return _infraredList;
	}

	public List<Command> getHWVoice(Device device){
		// Applies the same generation rules as getHWVoiceCommand, but for a single device, with
		// ids counted from 0 in this new list.
		List<Command>commandList=new ArrayList<>();
		//根据mac获取所有红外
		for(Device _device:mDeviceList){
			String _mac=_device.getDeviceMac();
			if(_mac!=null&&device.getDeviceMac().equalsIgnoreCase(_mac)){
				List<Infrared> infraredList=_device.getInfraredList();
				if(infraredList==null||infraredList.isEmpty()){
					break;
				}
				int id=0;
				for (Infrared infrared:infraredList){
					String type = infrared.getType();
					List<HWVoice>hwVoiceList = infrared.getHwVoiceList();
					boolean isFirst=true;
					for(int j=0;j<hwVoiceList.size();j++){
						HWVoice hwVoice = hwVoiceList.get(j);
						if(hwVoice.getCode()!=null){
							Command cmd = new Command();
							cmd.setCmdType(CmdType.VoiceCmd);
							cmd.setId(id);
							cmd.setStatus(0);
							cmd.setDes(hwVoice.getKey());
							//空调只取第一条
							if("1".equalsIgnoreCase(type)){
								if(isFirst){
									isFirst=false;
									String json=getAcCommand(_device,infrared,hwVoice);
									byte[] data = Protocol.getInstance().sendABCDCmd(json );
									cmd.setCmd(data);
									commandList.add(cmd);
									id++;
								}
							}else {
								//其他红外
								String json = getNormalHWCommand(_device,hwVoice);
								byte[] data = Protocol.getInstance().sendABCDCmd(json );
								cmd.setCmd(data);
								commandList.add(cmd);
								id++;
							}
						}
					}
				}
			}
		}
		return commandList;
	}

	private String getAcCommand(Device device,Infrared infrared,HWVoice hwVoice){
		// Builds a code-3 JSON that carries the infrared name and the hex of
		// Protocol.controlHWCmd. Any exception, including one from controlHWCmd, is caught, so the
		// returned JSON can lack those fields.
		JSONObject json = new JSONObject();
		try {
			LogUtil.Log("getHWVoice-code:"+hwVoice.getCode());
			byte[] cmd = Protocol.getInstance().controlHWCmd(device, hwVoice.getCode());
			json.put("code", 3);
			json.put("name", infrared.getHwName());
			json.put("cmd", ByteUtil.convertBytes2HexString(cmd));
			json.put("type", 0x35);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	//普通红外
	private String getNormalHWCommand(Device device,HWVoice hwVoice){
		// Produces a voiceConfig "add" request whose rawData is the lower-case hex of the control
		// bytes and whose trigger is the voice key; controlHWCmd runs outside the try block, so
		// its exceptions propagate to the caller.
		JSONObject json = new JSONObject();
		LogUtil.Log("getNormalHWCommand-code:"+hwVoice.getCode());
		byte[] cmd = Protocol.getInstance().controlHWCmd(device, hwVoice.getCode());
		try {
			json.put("msgType","voiceConfig");
			json.put("cmd","add");
			JSONObject msgInfo = new JSONObject();
			msgInfo.put("rawData",ByteUtil.convertBytes2LowerHexString(cmd));
			msgInfo.put("trigger",hwVoice.getKey());
			json.put("msgInfo", msgInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	public boolean sendConfig(List<Command> commandList){
		// An empty list returns false without touching the transport; otherwise the whole list
		// goes to write in a single call.
		if(commandList.size()==0){
			return false;
		}
		LogUtil.Log("XZApi-sendConfig-size:"+commandList.size());
		return write(commandList);
	}

	public boolean configABCDCommand(String desc,String cmd) {
		// Wraps an arbitrary string through sendABCDCmd as a single command described by desc.
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data =  Protocol.getInstance().sendABCDCmd(cmd);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(desc);
		commandList.add(command);
		return write(commandList);
	}
	
	
	public boolean sendDefaultConfigWK(int model,int temperature){
		LogUtil.Log("XZAPI-sendDefaultConfigWK-mode:"+model+"; temperature:"+temperature);
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = getDefaultConfigCmd(model,temperature);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes("空调默认状态");
		commandList.add(command);
		return write(commandList);
	}
	
	public byte[] getDefaultConfigCmd(int model,int temperature){
		// Public so the bytes can be built without sending them; sendDefaultConfigWK wraps them as
		// one command.
		JSONObject json = new JSONObject();
		try {
			json.put("msgType", "kt_default");
			json.put("mode", model);
			json.put("temperature", temperature);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Protocol.getInstance().sendABCDCmd(json.toString());
	}
	
	public SendCode sendOTAAppVersion(String path){
		// Needs a host from getZJDevice. NB_AP and NB_YW hosts get their own payloads, and any
		// other host type falls back to the BZ payload; BLEFail is returned for any failed write,
		// MQTT writes included.
		Device zjDevice= getZJDevice();
		if(zjDevice==null){
			return SendCode.ZJEmpty;
		}
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		command.setId(0);
		command.setStatus(0);
		String type = zjDevice.getType();
		if(DeviceType.NB_AP.value.equalsIgnoreCase(type)){
			command.setDes("A2Pro App OTA");
			byte[] data =  getA2ProAppOTACmd(path);
			command.setCmd(data);
			commandList.add(command);
		}else if(DeviceType.NB_YW.value.equalsIgnoreCase(type)){
			command.setDes("YW App OTA");
			byte[] data = getYWAppOTACmd(path);
			command.setCmd(data);
			commandList.add(command);
		}else {
			command.setDes("BZ App OTA");
			byte[] data = getBZAppOTACmd(path);
			command.setCmd(data);
			commandList.add(command);
		}
		boolean success = write(commandList);
		if(!success){
			return SendCode.BLEFail;
		}
		return SendCode.Success;
	}
	
	
	public SendCode sendOTASystemVersion(String path){
		Device zjDevice= getZJDevice();
		if(zjDevice==null){
			return SendCode.ZJEmpty;
		}
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		command.setId(0);
		command.setStatus(0);
		String type = zjDevice.getType();
		// Only NB_YW and NB_BZ hosts have a system payload; an NB_AP host yields CmdEmpty, and
		// nothing is sent.
		if(DeviceType.NB_YW.value.equalsIgnoreCase(type)){
			command.setDes("YW System OTA");
			byte[] data = getYWSystemOTACmd(path);
			command.setCmd(data);
			commandList.add(command);
		}else if(DeviceType.NB_BZ.value.equalsIgnoreCase(type)){
			command.setDes("BZ App OTA");
			byte[] data = getBZSystemOTACmd(path);
			command.setCmd(data);
			commandList.add(command);
		}

		if(commandList.isEmpty()){
			return SendCode.CmdEmpty;
		}

		boolean success = write(commandList);
		if(!success){
			return SendCode.BLEFail;
		}
		return SendCode.Success;
	}
	
	
	public boolean sendGetVersion(){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		JSONObject json = new JSONObject();
		try {
			json.put("msgType", "version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = json.toString();
		byte[] data = Protocol.getInstance().sendABCDCmd(result);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes("获取版本");
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean bind485MS(Device device485,Device msDevice,Device boundDevice){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		// Protocol.bind485MS takes boundDevice first, then the 485 device, then the MS device,
		// which is a different order from this method's parameters.
		byte[] data = Protocol.getInstance().bind485MS(boundDevice, device485, msDevice);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device485.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean control485OpenMS(Device device485,Device boundDevice,int isOn){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().control485OpenMS(device485, boundDevice, isOn);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device485.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}
	
	public String getACCode(Device mHWDevice){
		// The stored list is used only to confirm that the MAC exists; the infrared data is read
		// from the passed mHWDevice. Returns the code of the first voice of the first type "1"
		// infrared, which must have at least one voice, or null when there is none.
		if(mHWDevice==null){
			return null;
		}
		for(Device device:mDeviceList){
			String deviceMac=device.getDeviceMac();
			if(deviceMac!=null&&mHWDevice.getDeviceMac().equalsIgnoreCase(deviceMac)){
				List<Infrared>infraredList=mHWDevice.getInfraredList();
				if(infraredList!=null&&!infraredList.isEmpty()){
					for(Infrared infrared:infraredList){
						String type=infrared.getType();
						if("1".equalsIgnoreCase(type)){
							return infrared.getHwVoiceList().get(0).getCode();
						}
					}
				}
				break;
			}
		}
		return null;
	}

	public boolean sendSceneDeviceReport(){
		// Sends a code-7 report listing the id and header type of each qualifying device, even
		// when none qualifies; unlike getDeviceReportCommand, it does not include MS devices.
		List<Command> commandList = new ArrayList<>();
		JSONObject json = new JSONObject();
		try {
			json.put("code",7);
			JSONArray jsonArray = new JSONArray();
			for(Device device : mDeviceList){
				String type=device.getType();
				int childType=device.getChildType();
				if( (DeviceType.JZS_DK.value.equalsIgnoreCase(type) && 1==childType)
						||(DeviceType.JZS_QD.value.equalsIgnoreCase(type)&& 1==childType)
						||DeviceType.JZS_DLDK.value.equalsIgnoreCase(type)
						||DeviceType.JZS_WK.value.equalsIgnoreCase(type)
						||DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type)
						||DeviceType.JZS_MB.value.equalsIgnoreCase(type)
						||DeviceType.JZS_QDMB.value.equalsIgnoreCase(type)
						||DeviceType.JZS_HW.value.equalsIgnoreCase(type)
						||DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)
						||DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type)
						||DeviceType.JZS_24J.value.equalsIgnoreCase(type)
						||DeviceType.JZS_TG.value.equalsIgnoreCase(type)
						||DeviceType.JZS_TS.value.equalsIgnoreCase(type)
				){
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("id",device.getDeviceMac());
					byte headType = getHeadType(device);
					jsonObj.put("type",headType);
					jsonArray.put(jsonObj);
				}
			}
			json.put("device",jsonArray);
			String result = json.toString();
			Command command = new Command();
			byte[] data = Protocol.getInstance().sendABCDCmd(result);
			command.setCmd(data);
			command.setId(0);
			command.setStatus(0);
			command.setDes("report");
			commandList.add(command);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return write(commandList);
	}

	private byte getHeadType(Device device){
		// Maps a device type to the header byte used in report entries. DK with childType 2 shares
		// its value with QDMB, and any unlisted type falls back to the same byte as a plain DK.
		if(DeviceType.JZS_DK.value.equalsIgnoreCase(device.getType())) {
			if(2==device.getChildType()){
				return (byte)0x82;
			}
			return (byte)0x32;
		}else if(DeviceType.JZS_CL.value.equalsIgnoreCase(device.getType())){
			return (byte)0x34;
		}else if(DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(device.getType())
				||DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(device.getType())){
			return (byte)0x84;
		}else if(DeviceType.JZS_MB.value.equalsIgnoreCase(device.getType())){
			return (byte)0x31;
		}else if(DeviceType.JZS_QDMB.value.equalsIgnoreCase(device.getType())){
			return (byte)0x82;
		}else if(DeviceType.JZS_QD.value.equalsIgnoreCase(device.getType())){
			return (byte)0x33;
		}else if(DeviceType.JZS_WK.value.equalsIgnoreCase(device.getType())){
			return (byte)0x3b;
		}else if(DeviceType.JZS_ZHWG.value.equalsIgnoreCase(device.getType())){
			return (byte)0x3e;
		}else if(DeviceType.JZS_RTHW.value.equalsIgnoreCase(device.getType())){
			return (byte)0x3a;
		}else if(DeviceType.JZS_MC.value.equalsIgnoreCase(device.getType())){
			return (byte)0x39;
		}else if(DeviceType.JZS_DLDK.value.equalsIgnoreCase(device.getType())){
			return (byte)0x32;
		}else if(DeviceType.JZS_MX.value.equalsIgnoreCase(device.getType())){
			return (byte)0x3d;
		}else if(DeviceType.JZS_VESDA_DGH_CL.value.equalsIgnoreCase(device.getType())){
			return (byte)0x85;
		}else if(DeviceType.JZS_MS.value.equalsIgnoreCase(device.getType())){
			return (byte)0x38;
		}
		return (byte)0x32;
	}
	/**
	 * 更改MS的配置
	 * @param isConfig
	 */
	public void updateMSDevice(int isConfig) {
		// Changes only the first MS device and does not clear mCanConfig.
		for(Device device:mDeviceList){
			String type=device.getType();
			if(DeviceType.JZS_MS.value.equalsIgnoreCase(type)){
				device.setIsConfig(isConfig);
				break;
			}
		}
	}
	
	public boolean configWifi(String ssid,String pwd){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		// The ssid and pwd go straight to Protocol.configWifi, and the description is a fixed
		// label, so the credentials do not appear in it.
		byte[] data = Protocol.getInstance().configWifi(ssid ,pwd);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes("Config Wifi");
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean sendBindQudian(Device ms,Device qdDevice,Device bindDevice){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		// The description records the QD MAC, so a bind result can be traced to the QD device it
		// concerns.
		byte[] data = Protocol.getInstance().configMSBindQDCmd(ms, qdDevice, bindDevice);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes("bind_qd:"+qdDevice.getDeviceMac());
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean sendUnBindQudian(Device ms,Device bindDevice){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		LogUtil.Log("cccccccccccccc1:"+bindDevice);
		byte[] data = Protocol.getInstance().configMSUnBindQDCmd(ms, bindDevice);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes("unbind_qd:"+bindDevice.getDeviceMac());
		commandList.add(command);
		return write(commandList);
	}
	
	
	public boolean sendQDMBBackLight(Device device,int light){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlBackLightCmd(device, light);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		command.setDeviceMac(device.getDeviceMac());
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean controlHWCmd(Device device,String code){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlHWCmd(device, code);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}

	public boolean controlLock(Device device,String currentTimestamp,String key){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlLock(device, currentTimestamp, key);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}


	public boolean configLockTime(Device device,int time){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().configLockTime(device, time);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}

	public boolean controlResetLock(Device device){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlResetLock(device);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}

	public boolean configLockKey(Device device,String key){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().configLockKey(device, key);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}

	public boolean configLockHeartTime(Device device,int time){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().configLockHeartTime(device, time);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}


	/**
	 * Direct control commands such as this one are marked setIgnore(true), while configuration
	 * writes such as configCLReverse below are not.
	 */
	public boolean controlCLCmd(Device device,int action){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlCLCmd(device, action);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}


	public boolean configCLReverse(Device device,int action){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().configCLReverse(device, action);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}

	public boolean controlMXCmd(Device device,int action){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlMXCmd(device, action);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}


	/***
	 * 控制24J开关的按键
	 * @param device
	 * @param wkNumber
	 * @param action
	 */
	public boolean control24JWKCmd(Device device,int wkNumber,int action){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().control24JWKCmd(device, wkNumber,action);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}
	
	
	
	public boolean control24JMXCmd(Device device,int action){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().control24JMXCmd(device, action);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}
	
	
	public boolean control485MXCmd(Device device,int action){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		// Unlike controlMXCmd, this 485 variant is sent without setIgnore(true).
		byte[] data = Protocol.getInstance().control485MXCmd(device, action);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean controlQDCmd(Device device,int action){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlQDCmd(device, action);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean send24JBindWK(Device device){
		// Serializes the keys of the first 24J device only, skipping entries whose toByteArray
		// returns null; the 24J device is expected to have a key list. When no bytes are
		// collected, nothing is sent and false is returned.
		List<Command>commandList=new ArrayList<>();
		List<byte[]>wkList=new ArrayList<>();
		for(Device _device:mDeviceList){
			String type=_device.getType();
			if(!DeviceType.JZS_24J.value.equalsIgnoreCase(type)){
				continue;
			}
			List<JWK>jwkList=_device.getjWKList();
			for(JWK jwk:jwkList){
				byte[] temp=jwk.toByteArray();
				if(temp!=null){
					wkList.add(temp);
				}
			}
			break;
		}
		if(!wkList.isEmpty()){
			Command command = new Command();
			byte[] data = Protocol.getInstance().config24JbindWK(device, wkList);
			command.setCmd(data);
			command.setId(0);
			command.setStatus(0);
			command.setDes("24J bind wk");
			commandList.add(command);
		}
		LogUtil.Log("XZApi-send24JBindWK-size:"+commandList.size());
		if(commandList.isEmpty()){
			return false;
		}
		return write(commandList);
	}
	
	public boolean controlDKCmd(Device device,int action){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlDKCmd(device, action);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean control24JQDCmd(Device device,int action){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().control24JQDCmd(device, action);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}



	
	public boolean controlWKCmd(Device device,int powerFlag,int mode,int wind,int temperature){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlWKCmd(device, powerFlag, mode, wind, temperature);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean enableMultDialog(boolean isOpen){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().enableMultDialog(isOpen);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes("multiDialog");
		commandList.add(command);
		return write(commandList);
	}
	

	/**
	 * 获取情景配置
	 * @param deviceList
	 * @param vsDeviceList
	 * @return
	 */
	private List<SceneConfig> getSceneConfigList(List<Device> deviceList,List<Device> vsDeviceList) {
		// For each device, scans every scene of every source device in vsDeviceList and records
		// one SceneControl for each scene that lists the device's MAC, copying that entry's
		// action, light, rgb, volume and music. Devices that appear in no scene are left out. For
		// example, a device in gateway scene 20 and cube face 3 yields one SceneConfig with two
		// controls.
		List<SceneConfig>sceneConfigList=new ArrayList<>();
		for(Device device:deviceList){
			String mDeviceMac=device.getDeviceMac();
			SceneConfig sceneConfig = new SceneConfig();
			sceneConfig.setDeviceName(device.getDeviceName());
			sceneConfig.setDeviceMac(device.getDeviceMac());
			sceneConfig.setPowerFlag(device.getPowerFlag());
			sceneConfig.setType(device.getType());
			sceneConfig.setChildType(device.getChildType());
			sceneConfig.setRgb(device.getRgb());
			sceneConfig.setLight(device.getLight());
			boolean isExist=false;
			List<SceneControl>sceneControlList=new ArrayList<>();
			for(Device vsDevice:vsDeviceList){
				List<Scene>sceneList=vsDevice.getPort();
				if(sceneList==null){
					continue;
				}
				for(Scene scene:sceneList){
					// A control is built for every scene but kept only when the device is found in
					// it; the break stops at the first matching entry within that scene.
					SceneControl control=new SceneControl();
					control.setType(vsDevice.getType());
					control.setDeviceMac(vsDevice.getDeviceMac());
					control.setDeviceName(vsDevice.getDeviceName());
					control.setSceneNo(scene.getSceneNo());
					
					List<Device>deviceVSList=scene.getScenes();
					if(deviceVSList==null){
						continue;
					}
					for(Device vs:deviceVSList){
						String vsDeviceMac=vs.getDeviceMac();
						if(mDeviceMac.equalsIgnoreCase(vsDeviceMac)){
							control.setAction(vs.getAction());
							control.setLight(vs.getLight());
							control.setRgb(vs.getRgb());
							control.setVolume(vs.getVolume());
							control.setMusic(vs.getMusic());
							sceneControlList.add(control);
							isExist=true;
							break;
						}
					}
				}
			}
			if(isExist){
				sceneConfig.setSceneControlList(sceneControlList);
				sceneConfigList.add(sceneConfig);
			}
		}
		return sceneConfigList;
	}

	public byte[] getVSceneCmdBySceneNo(int sceneNo){
		// Builds bytes without sending them; when no host is stored, the null device is passed to
		// Protocol unchanged.
		Device device= getZJDevice();
		return Protocol.getInstance().controlSceneCmdBySceneNo(device,sceneNo);
	}
	

	public byte[] get24JCmd(int action){
		Device device= get24JDevice();
		return Protocol.getInstance().control24JQDCmd(device, action);
	}
	
	public byte[] getQDCmd(int action){
		Device device=getNormalQDDevice();
		return Protocol.getInstance().controlQDCmd(device, action);
	}
	
	public boolean controlMusic(Device device,int music){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		// Music commands use id 1 and carry the device MAC.
		command.setDeviceMac(device.getDeviceMac());
		command.setDes("set music src");
		command.setStatus(0);
		command.setId(1);
		byte[] cmd = Protocol.getInstance().controlMusic(device ,music);
		command.setCmd(cmd);
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}

	public boolean configMusicDefault(Device device,int volume){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		command.setDeviceMac(device.getDeviceMac());
		command.setDes("set music volume");
		command.setStatus(0);
		command.setId(1);
		byte[] cmd = Protocol.getInstance().configMusicDefault(device ,volume);
		command.setCmd(cmd);
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}

	public boolean sendMusicValue(Device device,String name,String pwd){
		// Sends the name and then the password as two commands with ids 1 and 2, in a single write
		// call with the name first.
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		command.setDeviceMac(device.getDeviceMac());
		command.setDes("set music name");
		command.setStatus(0);
		command.setId(1);
		byte[] cmd = Protocol.getInstance().configMusicName(device ,name);
		command.setCmd(cmd);
		commandList.add(command);

		Command command2 = new Command();
		command2.setDeviceMac(device.getDeviceMac());
		command2.setDes("set music pwd");
		command2.setStatus(0);
		command2.setId(2);
		byte[] cmd2 = Protocol.getInstance().configMusicPwd(device ,pwd);
		command2.setCmd(cmd2);
		commandList.add(command2);
		return write(commandList);
	}


	/***
	 * 按设备类型生成情景配置指令
	 * @param sceneConfigList
	 * @return
	 */
	private List<Command> getNormalSceneCommand(List<SceneConfig> sceneConfigList,List<Command> commandList){
		// Dispatches each config by type. TS and TG/TGMB may produce several packets, VESDA and DJ
		// curtains and music have their own builders, and every other type becomes one SceneCfg
		// command whose id is the list size at that moment.
		for(int i=0;i<sceneConfigList.size();i++){
			SceneConfig sceneConfig = sceneConfigList.get(i);
			String type=sceneConfig.getType();
			if (DeviceType.JZS_TS.value.equalsIgnoreCase(type)){
				List<byte[]> cmdList=Protocol.getInstance().configTSSceneCmd(sceneConfig);
				getTGTSSceneCommand(commandList ,sceneConfig ,cmdList);
			}else if (DeviceType.JZS_TG.value.equalsIgnoreCase(sceneConfig.getType())||
					DeviceType.JZS_TGMB.value.equalsIgnoreCase(sceneConfig.getType())){
				List<byte[]> cmdList=Protocol.getInstance().configTGSceneCmd(sceneConfig);
				getTGTSSceneCommand(commandList ,sceneConfig ,cmdList);
			}else if (DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type)||DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type)){
				configVESDASceneCommand(commandList,sceneConfig);
			}else if (DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type)){
				configMusicSceneCommand(commandList,sceneConfig);
			}else{
				Command command = new Command();
				command.setType(sceneConfig.getType());
				command.setChildType(sceneConfig.getChildType());
				command.setCmdType(CmdType.SceneCfg);
				byte[] data = Protocol.getInstance().configSceneCmd(sceneConfig);
				command.setCmd(data);
				command.setId(commandList.size());
				command.setDeviceMac(sceneConfig.getDeviceMac());
				command.setStatus(0);
				command.setDes(sceneConfig.getDeviceName());
				commandList.add(command);
				LogUtil.Log("XZApi-getNormalSceneCommand-type:"+sceneConfig.getType()+"; childType:"+sceneConfig.getChildType()+"; name:"+sceneConfig.getDeviceName()+"; mac:"+sceneConfig.getDeviceMac());
			}
		}
		return commandList;
	}

	//设备上报
	public List<Command> getDeviceReportCommand(List<Command> commands){
		// Appends a code-7 report only when at least one device qualifies, with MS devices
		// included here; the list passed in is returned.
		try {
			JSONArray jarray=new JSONArray();
			for(Device device:mDeviceList){
				String type=device.getType();
				int childType=device.getChildType();
				if( (DeviceType.JZS_DK.value.equalsIgnoreCase(type) && 1==childType)
						||(DeviceType.JZS_QD.value.equalsIgnoreCase(type)&& 1==childType)
						//地暖控制器
						||DeviceType.JZS_DLDK.value.equalsIgnoreCase(type)
						//空调
						||DeviceType.JZS_WK.value.equalsIgnoreCase(type)
						//智慧网关
						||DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type)
						||DeviceType.JZS_MB.value.equalsIgnoreCase(type)
						||DeviceType.JZS_QDMB.value.equalsIgnoreCase(type)
						||DeviceType.JZS_HW.value.equalsIgnoreCase(type)
						||DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)
						||DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type)
						||DeviceType.JZS_24J.value.equalsIgnoreCase(type)
						||DeviceType.JZS_TG.value.equalsIgnoreCase(type)
						||DeviceType.JZS_TS.value.equalsIgnoreCase(type)
						||DeviceType.JZS_MS.value.equalsIgnoreCase(type)
				){
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("id",device.getDeviceMac());
					byte headType = getHeadType(device);
					jsonObj.put("type",headType);
					jarray.put(jsonObj);
				}
			}
			if(jarray.length()>0){
				JSONObject json = new JSONObject();
				json.put("code",7);
				json.put("device",jarray);
				String result = json.toString();
				Command command = new Command();
				command.setCmdType(CmdType.SceneCfg);
				byte[] data = Protocol.getInstance().sendABCDCmd(result);
				command.setCmd(data);
				command.setId(commands.size());
				command.setStatus(0);
				command.setDes("设备上报");
				commands.add(command);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commands;
	}
	
	
	public List<Command> getSceneCommandList(){
		// Builds the full configuration as one ordered list: gateway scenes first, then host
		// binding and multi-AC commands for each device in list order, then scene configs,
		// thermostat-infrared binding, 24-key scenes, group host binding, cube faces, and finally
		// the device report. Returns an empty list when getZJDevice finds no host.
		List<Command>commandList=new ArrayList<>();
		Device zjDevice=getZJDevice();
		Device device24J=get24JDevice();
		if(zjDevice==null){
			return commandList;
		}
		// Each gateway scene is handed to SceneController.getSceneCommand together with the shared
		// list.
		SceneController sceneController=new SceneController(mContext);
		if(zjDevice.getPort()!=null){
			for(Scene scene:zjDevice.getPort()){
				sceneController.getSceneCommand(scene, commandList);
			}
		}

		List<Device>wkList=new ArrayList<>();
		List<Device>mfList=new ArrayList<>();
		List<Device>mcList=new ArrayList<>();
		List<Device>rthwList=new ArrayList<>();
		List<Device>rtzfList=new ArrayList<>();
		List<Device>sceneConfigList=new ArrayList<>();
		List<Device> mfSceneList=new ArrayList<>();
		// Each device lands in at most one branch, so the order of the branches decides its role.
		// Gateways, MB, QDMB and MF become scene sources, while NB_BLE, 24J, UCAM485, MS, DK with
		// childType 4 or 5 and MX with childType 2 get no scene config of their own.
		for(Device device:mDeviceList){
			String type=device.getType();
			//获取空调的指令
			if(DeviceType.JZS_WK.value.equalsIgnoreCase(type)||DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type)){
				wkList.add(device);
				getBindZJCommand(device,zjDevice,commandList);
				getMultKTWKCommand(device,commandList);
			}else if(DeviceType.JZS_HW.value.equalsIgnoreCase(type)){
				getMultKTHWCommand(device,commandList);
			}else if(DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)){
				getMultKTHWCommand(device,commandList);
				// An RTZF device gets a multi-AC command now and a group binding later through
				// rtzfList.
				rtzfList.add(device);
			}else if(DeviceType.JZS_QD.value.equalsIgnoreCase(type)
					||DeviceType.JZS_RADAR.value.equalsIgnoreCase(type)
				||DeviceType.JZS_SOS.value.equalsIgnoreCase(type)
			){
				getBindZJCommand(device,zjDevice,commandList);
			}else if(DeviceType.JZS_RTHW.value.equalsIgnoreCase(type)){
				rthwList.add(device);
			}else if(DeviceType.JZS_MC.value.equalsIgnoreCase(type)){
				mcList.add(device);
			}else if(DeviceType.JZS_MF.value.equalsIgnoreCase(type)){
				mfList.add(device);
				mfSceneList.add(device);
			}else if(DeviceType.JZS_MB.value.equalsIgnoreCase(type)||DeviceType.JZS_QDMB.value.equalsIgnoreCase(type) || 1==device.getIsGateway()){
				mfSceneList.add(device);
			}else if(!(DeviceType.NB_BLE.value.equalsIgnoreCase(type)
					||DeviceType.JZS_24J.value.equalsIgnoreCase(type)
					||DeviceType.JZS_UCAM485.value.equalsIgnoreCase(type)
					||DeviceType.JZS_MS.value.equalsIgnoreCase(type)
					||(DeviceType.JZS_DK.value.equalsIgnoreCase(type)&&(4==device.getChildType()||5==device.getChildType()))
					||(DeviceType.JZS_MX.value.equalsIgnoreCase(type)&&2==device.getChildType())
			)){
				sceneConfigList.add(device);
			}
		}
		
		//获取情景配置指令
		List<SceneConfig> sceneConfigs = getSceneConfigList(sceneConfigList,mfSceneList);
		// The order of these calls sets the order of the final list, with the cube commands after
		// the binding commands and the report appended last.
		getNormalSceneCommand(sceneConfigs,commandList);
		getWKSceneCommand(wkList, commandList);
		get24JSceneCommand(device24J,mfSceneList, commandList);
		getNBindCommand(commandList,mcList,rtzfList,rthwList);
		//获取魔方面的指令，将其添加到列表的后面
		getMFACCommand(mfList, commandList);
		getDeviceReportCommand(commandList);
		return commandList;
	}

	/***
	 * WK 多空调配置
	 * @param device
	 * @param commandList
	 * @return
	 */
	private List<Command> getMultKTWKCommand(Device device, List<Command> commandList) {
		// Always appends a command, even when Protocol returns null bytes; the HW variant below
		// skips a null.
		byte[] cmd = Protocol.getInstance().multKTWKCmd(device);
		Command command = new Command();
		command.setCmdType(CmdType.SceneCfg);
		command.setStatus(0);
		command.setDes(device.getDeviceName()+"配置多空调");
		command.setId(commandList.size());
		command.setCmd(cmd);
		commandList.add(command);
		return commandList;
	}

	/***
	 * HW 多空调配置
	 * @param device
	 * @param commandList
	 * @return
	 */
	private List<Command> getMultKTHWCommand(Device device, List<Command> commandList) {
		byte[] cmd = Protocol.getInstance().multKTHWCmd(device);
		if(cmd==null){
			return commandList;
		}
		Command command = new Command();
		command.setCmdType(CmdType.SceneCfg);
		command.setStatus(0);
		command.setDes(device.getDeviceName()+"配置多空调");
		command.setId(commandList.size());
		command.setCmd(cmd);
		commandList.add(command);
		return commandList;
	}


	private List<Command> getBindZJCommand(Device device, Device zjDevice,List<Command> commandList) {
		Command command = new Command();
		command.setCmdType(CmdType.SceneCfg);
		command.setStatus(0);
		command.setDes(device.getDeviceName()+"绑定主机");
		command.setId(commandList.size());
		byte[] data = Protocol.getInstance().bindZJCmd(zjDevice, device);
		command.setCmd(data);
		commandList.add(command);
		return commandList;
	}



	private List<Command> getNBindCommand(List<Command> commandList,List<Device>...devices) {
		// Adds one command per non-empty group, described by the name of its first device;
		// getSceneCommandList passes the MC, RTZF and RTHW groups in that order.
		for(List<Device> list:devices){
			if(list.size()>0){
				Command command = new Command();
				command.setCmdType(CmdType.SceneCfg);
				command.setStatus(0);
				command.setDes(list.get(0).getDeviceName()+"绑定主机");
				command.setId(commandList.size());
				byte[] data = Protocol.getInstance().bindNZJCmd(list);
				command.setCmd(data);
				commandList.add(command);
			}
		}
		return commandList;
	}
	
	private List<Command> configVESDASceneCommand(List<Command> commandList,SceneConfig sceneConfig) {
		// Produces one command per VESDA or DJ curtain config, tagged with its MAC.
		Command command = new Command();
		command.setCmdType(CmdType.SceneCfg);
		byte[] data = Protocol.getInstance().configVESDASceneCMD(sceneConfig);
		command.setCmd(data);
		command.setId(commandList.size());
		command.setStatus(0);
		command.setDeviceMac(sceneConfig.getDeviceMac());
		command.setDes(sceneConfig.getDeviceName());
		commandList.add(command);
		return commandList;
	}
	
	
	private List<Command> configMusicSceneCommand(List<Command> commandList,SceneConfig sceneConfig) {
		// Labels a packet "-单控" when its byte at index 3 equals 3 and "-场景" otherwise; the length
		// check keeps packets shorter than four bytes from being indexed out of range.
		List<byte[]> list = Protocol.getInstance().configMusicSceneCMD(sceneConfig);
		for(int i=0;i<list.size();i++){
			Command command = new Command();
			String des=sceneConfig.getDeviceName()+"-场景";
			byte [] packet = list.get(i);
			if(3<packet.length&&3==packet[3]){
				des=sceneConfig.getDeviceName()+"-单控";
			}
			command.setCmdType(CmdType.SceneCfg);
			command.setStatus(0);
			command.setDes(des);
			command.setDeviceMac(sceneConfig.getDeviceMac());
			command.setId(commandList.size());
			command.setCmd(list.get(i));
			commandList.add(command);
		}
		return commandList;
	}
	
	private List<Command> getTGTSSceneCommand(List<Command> commandList,SceneConfig sceneConfig,List<byte[]> cmdList){
		// Numbers the packets of one TS/TG config from 1 in their descriptions, for example
		// "Lamp-包1" and "Lamp-包2".
		for (int i=0;i<cmdList.size();i++){
			Command command = new Command();
			command.setCmdType(CmdType.SceneCfg);
			command.setStatus(0);
			command.setDeviceMac(sceneConfig.getDeviceMac());
			command.setDes(sceneConfig.getDeviceName()+"-包"+(i+1));
			command.setId(commandList.size());
			command.setCmd(cmdList.get(i));
			commandList.add(command);
		}
		return commandList;
	}

	private List<Command> getWKSceneCommand(List<Device>wkList,List<Command> commandList){
		// Collects one entry for each thermostat whose bound device has a MAC, then sends all
		// entries in a single ktbind command; with no entries, the list is returned unchanged.
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for(Device wk:wkList){
			Device hwDevice = wk.getWkBindhwDevice();
			//未绑定红外直接跳过
			if(hwDevice==null||hwDevice.getDeviceMac()==null){
				continue;
			}
			String deviceType = hwDevice.getType();
			String acCode = mXZApi.getACCode(hwDevice);
			// A bound device without an AC code is skipped unless it is a ZHWG, which does not use
			// one.
			if(acCode==null&&!DeviceType.JZS_ZHWG.value.equalsIgnoreCase(deviceType)){
				continue;
			}
			try {
				JSONObject object= new JSONObject();
				object.put("hwId",hwDevice.getDeviceMac());
				object.put("ktId", wk.getDeviceMac());
				// A ZHWG binding (type 2) sends the thermostat's own control bytes, built with the
				// fixed arguments 1, 1, 1 and 20, as ktc. Any other bound device (type 1)
				// overwrites result with the infrared command, so ktl and ktc hold the same hex.
				byte[] result = Protocol.getInstance().controlWKCmd(wk, 1,1,1,20);
				int type=2;
				if(!DeviceType.JZS_ZHWG.value.equalsIgnoreCase(deviceType)){
					type=1;
					result = Protocol.getInstance().controlHWCmd(hwDevice, acCode);
					object.put("ktl", ByteUtil.convertBytes2HexString(result));
				}
				object.put("type", type);
				object.put("ktc", ByteUtil.convertBytes2HexString(result));
				jsonArray.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//判断空调是否有绑定的红外，如果没有直接返回原列表
		if(jsonArray.length()==0){
			return commandList;
		}
		try {
			json.put("msgType","ktbind");
			json.put("tempCtrlArr",jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Command command = new Command();
		byte[] data = Protocol.getInstance().sendABCDCmd(json.toString());
		command.setCmd(data);
		command.setId(commandList.size());
		command.setStatus(0);
		command.setDes("温控绑定红外");
		commandList.add(command);
		return commandList;
	}


	private List<Command> get24JSceneCommand(Device device24J,List<Device>mfSceneList, List<Command> commandList){
		// For each scene source, groups the 24-key DK (childType 4) and MX (childType 2) members
		// of each scene into JDKConfig entries of action and key index, then emits one command per
		// scene for the 24J device. Because a HashMap is used, those per-scene commands come out
		// in no fixed order.
		if(device24J==null){
			return commandList;
		}
		for(Device device:mfSceneList){
			List<Scene>sceneList=device.getPort();
			if(sceneList==null||sceneList.isEmpty()){
				continue;
			}
			Map<String,List<JDKConfig>>mapList=new HashMap<>();
			for(Scene scene:sceneList){
				List<Device>deviceList=scene.getScenes();
				if(deviceList==null||deviceList.isEmpty()){
					continue;
				}
				for (Device dkDevice:deviceList){
					String type = dkDevice.getType();
					if ((DeviceType.JZS_DK.value.equalsIgnoreCase(type)
					&& 4== dkDevice.getChildType())
					|| (DeviceType.JZS_MX.value.equalsIgnoreCase(type)
					&& 2== dkDevice.getChildType())
					){
						String target = dkDevice.getDeviceMac();
						// The key index is read from the hex pair at positions 12 and 13 of the
						// member MAC, so member MACs must be at least 14 characters long; for
						// example, the pair "0A" gives index 10.
						int index = Integer.valueOf(target.substring(12,14),16);
						String sMac = device.getDeviceMac();
						int sceneNo=scene.getSceneNo();
						//情景号的十六进制
						String hex = ByteUtil.convertInt2HexString(sceneNo) ;
						String deviceName = device.getDeviceName();
						String type2=device.getType();
						// The key format is sourceMac+sceneHex$name$sceneNo$type, and it is split
						// on "$" below, so device names are expected not to contain "$".
						if(!mapList.containsKey(sMac+hex+"$"+deviceName+"$"+sceneNo+"$"+type2)){
							List<JDKConfig> jdkConfigList = new ArrayList<>();
							jdkConfigList.add(new JDKConfig(dkDevice.getAction(),index));
							mapList.put(sMac+hex+"$"+deviceName+"$"+sceneNo+"$"+type2 , jdkConfigList);
						}else{
							List<JDKConfig> j = mapList.get(sMac+hex+"$"+deviceName+"$"+sceneNo+"$"+type2);
							j.add(new JDKConfig(dkDevice.getAction(),index));
						}
					}
				}
			}
			for (Map.Entry<String,List<JDKConfig>> entry:mapList.entrySet()){
				String[] keyParts=entry.getKey().split("\\$");
				Command command = new Command();
				command.setCmdType(CmdType.SceneCfg);
				command.setStatus(0);
				String devName = keyParts[1];
				String type3 = keyParts[3];
				// Host types get a fixed label in the description in place of their device name.
				if(DeviceType.NB_YW.value.equalsIgnoreCase(type3)){
					devName="语音网关";
				}else if(DeviceType.NB_BZ.value.equalsIgnoreCase(type3)){
					devName="黑色主机";
				}else if(DeviceType.NB_AP.value.equalsIgnoreCase(type3)){
					devName="A2Pro";
				}
				command.setDes("24JDK-"+devName+"("+keyParts[2]+")");
				command.setId(commandList.size());
				command.setCmd(Protocol.getInstance().config24JSceneCmd(device24J,keyParts[0],entry.getValue()));
				commandList.add(command);
			}
		}
		return commandList;
	}


	/***
	 * MF 魔方面配置场景
	 * @param mfList
	 * @param commandList
	 * @return
	 */
	private List<Command> getMFACCommand(List<Device>mfList,List<Command> commandList){
		// Builds one cube command per face (scene) of each MF device. It lists a bind entry for
		// each WK/ZHWG member and for each type "1" infrared of an HW/RTZF member, with open or
		// close wording taken from the member's action (0 means close). A face with no usable
		// entries produces nothing.
		for(Device device:mfList){
			List<Scene>sceneList=device.getPort();
			//魔方没有情景时跳过
			if(sceneList==null||sceneList.isEmpty()){
				continue;
			}
			for(Scene scene:sceneList){
				List<Device> sceneDevices=scene.getScenes();
				if(sceneDevices==null||sceneDevices.isEmpty()){
					continue;
				}
				JSONObject json = new JSONObject();
				Command command = new Command();
				command.setCmdType(CmdType.SceneCfg);
				command.setStatus(0);
				try {
					json.put("msgType","cube");
					JSONObject msgInfo = new JSONObject();
					msgInfo.put("Id",device.getDeviceMac());
					msgInfo.put("face",scene.getSceneNo());
					JSONArray bind = new JSONArray();
					for(Device ac:sceneDevices){
						String type=ac.getType();
						if(DeviceType.JZS_WK.value.equalsIgnoreCase(type)||DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type)){
							JSONObject msg = new JSONObject();
							// The description is overwritten for each entry, so it ends up naming
							// the last bound device of the face.
							command.setDes("魔方面"+scene.getSceneNo()+"配置"+ ac.getDeviceName());
							try {
								msg.put("devType","ac");
								msg.put("cmdType","string");
								String m;
								if(ac.getAction()==0){
									m="关闭"+ac.getDeviceName();
								}else{
									m="打开"+ac.getDeviceName();
								}
								msg.put("cmd",m );
								msg.put("devId", ac.getDeviceMac());
								msg.put("delayms", 300);
								bind.put(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(DeviceType.JZS_HW.value.equalsIgnoreCase(type)||DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)){
							List<Infrared>infraredList=ac.getInfraredList();
							if(infraredList==null||infraredList.isEmpty()){
								// This continue skips to the next member device of the same face.
								continue;
							}
							for (Infrared infrared:infraredList){
								if("1".equalsIgnoreCase(infrared.getType())){
									JSONObject msg = new JSONObject();
									command.setDes("魔方面"+scene.getSceneNo()+"配置"+ infrared.getHwName());
									try {
										msg.put("devType","ac-hw");
										msg.put("cmdType","string");
										String m;
										if(ac.getAction()==0){
											m="关闭"+infrared.getHwName();
										}else{
											m="打开"+infrared.getHwName();
										}
										msg.put("cmd",m );
										msg.put("devId", ac.getDeviceMac());
										msg.put("delayms", 300);
										bind.put(msg);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					//魔方面里面的设备为空,直接跳到下一个魔方面
					if(bind.length()==0){
						// Skips only the current face; the next face of the same cube is still
						// processed.
						continue;
					}
					msgInfo.put("bind",bind);
					json.put("msgInfo",msgInfo);
					command.setId(commandList.size());
					String result = json.toString();
					command.setCmd(Protocol.getInstance().sendABCDCmd(result));
					commandList.add(command);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return commandList;
	}
	
	/**
	 * TG灯控测试指令
	 * @param device
	 * @param action
	 * @return
	 */
	public boolean sendTestTGDK(Device device,int action){
		// Test commands here are sent with setIgnore(true), while the TGMB and CR configuration
		// writes further down are not.
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlTGDKCmd(device, action);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean sendTestTSDK(Device device,int red,int green,int blue,int volume){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlTSDKCmd(device, red, green, blue, volume);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean sendConfigTSDK(Device device,int red,int green,int blue){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().configTSDKCmd(device, red, green, blue);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean sendConfigVesdaCL(Device device,int isOpen){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().configVESDACmd(device, isOpen);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		command.setIgnore(true);
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean configTGMBDefaultCmd(Device device,int mode){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().configTGMB(device, mode);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean controlTGMBCmd(Device device,int mode){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlTGMBCmd(device, mode);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean controlTGMBCmd(Device device,int isOpen,int light){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlTGMBCmd(device, isOpen, light);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean controlCRDKCmd(Device device,int channel,int status){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().controlCRDKCmd(device ,channel ,status);
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}
	
	public boolean configCRAddressCmd(Device device,byte[] address){
		List<Command>commandList=new ArrayList<>();
		Command command = new Command();
		byte[] data = Protocol.getInstance().configCRAddressCmd(device ,address);
		// The built packet is logged in hex before it is sent.
		LogUtil.Log("configCRAddressCmd-cmd:"+ByteUtil.convertBytes2HexString(data));
		command.setCmd(data);
		command.setId(0);
		command.setStatus(0);
		command.setDes(device.getDeviceName());
		commandList.add(command);
		return write(commandList);
	}
}
