within Lib;
model Battery
  extends Interfaces.OnePort;
  parameter SI.Voltage V0 = 12;
  parameter Boolean useHeat = false;
  Modelica.Thermal.HeatTransfer.Interfaces.HeatPort_a heat if useHeat;
equation
  v = V0;
end Battery;
