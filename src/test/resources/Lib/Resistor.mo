within Lib;
model Resistor "Ideal resistor"
  extends Interfaces.ShortIcon;
  extends Interfaces.OnePort(v(start = 0));
  parameter SI.Resistance R = 1 "Resistance";
equation
  v = R*i;
  annotation(Icon(graphics = {Rectangle(extent = {{-70, 30}, {70, -30}})}));
end Resistor;
